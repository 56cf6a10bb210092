/*
 * Caches the first result of the initializer and returns it on every later read, so the lookup
 * runs once per delegate instance.
 */
package com.daltano.app.familyhawkutil

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class LazyProperty<T, V>(
        private val initializer: (T, KProperty<*>) -> V
): ReadOnlyProperty<T, V> {
    /**
     * A private sentinel marks "not computed yet", so an initializer returning null is cached too.
     */
    private object UNINITIALIZED

    private var cachedValue: Any? = UNINITIALIZED

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (cachedValue == UNINITIALIZED) cachedValue = initializer(thisRef, property)
        @Suppress("UNCHECKED_CAST")
        return cachedValue as V
    }
}
