/*
 * Adapts a view finder into the initializer LazyProperty expects. It finds the view by the stored
 * id and calls viewNotFound, which throws, when the result is null.
 */
package com.daltano.app.familyhawkutil

import android.support.v4.app.Fragment
import android.view.View
import com.daltano.app.familyhawkutil.ViewBinder.Companion.viewNotFound
import kotlin.reflect.KProperty

internal class ViewLookup<V : View>(
        private val finder: (Fragment, Int) -> View?,
        private val viewId: Int): (Fragment, KProperty<*>) -> V {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(thisRef: Fragment, property: KProperty<*>): V {
        return finder(thisRef, viewId) as V? ?: viewNotFound(viewId, property)
    }
}
