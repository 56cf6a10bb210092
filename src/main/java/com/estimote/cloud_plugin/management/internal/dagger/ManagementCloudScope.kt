/*
 * Dagger scope that makes each scoped provider in ManagementCloudModule give one shared instance
 * per component.
 */
package com.estimote.cloud_plugin.management.internal.dagger

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ManagementCloudScope
