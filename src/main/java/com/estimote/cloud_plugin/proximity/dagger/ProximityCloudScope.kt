/*
 * Dagger scope under which bindings are shared once per proximity cloud component instance.
 */
package com.estimote.cloud_plugin.proximity.dagger

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class ProximityCloudScope
