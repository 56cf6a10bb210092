package com.estimote.cloud_plugin.common

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.reflect.TypeToken

/*
 * The type tokens GsonFactory registers its deserializers under, one per deserialized type, in
 * the order of GsonFactory.createGson.
 */

internal class `GsonFactory$createGson$1` : TypeToken<CloudMeshMessageBody>()

internal class `GsonFactory$createGson$2` : TypeToken<MeshId>()

internal class `GsonFactory$createGson$3` : TypeToken<CloudCommands>()

internal class `GsonFactory$createGson$4` : TypeToken<ManagementCloud.RequestStatus>()

internal class `GsonFactory$createGson$5` : TypeToken<CloudMeshConfigs>()

internal class `GsonFactory$createGson$6` : TypeToken<CloudMeshSettingsVersion>()

internal class `GsonFactory$createGson$7` : TypeToken<ProximityAttachment>()
