package com.estimote.cloud_plugin.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The plugin's Gson deserializers on the JSON the Estimote Cloud answers with. */
public class GsonFactoryTest {

    private final Gson gson = new GsonFactory().createGson();

    @Test
    public void messageBufferGivesBytesAndVersionOrFailsOnBadVersion() {
        String json = "{\"data\": {\"message_buffer\": \"Cv8QIA==\", \"settings_version\": \"4\"}}";
        CloudMeshMessageBody body = gson.fromJson(json, CloudMeshMessageBody.class);
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10, 0x20}, body.getData());
        assertEquals(4L, body.getSettingsVersion());
        assertEquals(4, gson.fromJson(json, CloudMeshSettingsVersion.class).getSettingsVersion());
        try {
            gson.fromJson("{\"data\": {\"message_buffer\": \"\"}}", CloudMeshMessageBody.class);
            throw new AssertionError("a missing settings_version must fail");
        } catch (RuntimeException expected) {
            // Gson wraps the deserializer's InvalidObjectException
        }
    }

    @Test
    public void meshIdIsReadFromTheFirstMeshAdvertiserOrIsNull() {
        String inMesh = "{\"data\": {\"identifier\": \"d1\", \"settings\": {\"advertisers\": {\"mesh\": "
                + "[{\"index\": 1, \"mesh_identifier\": 501, \"settings_version\": 3}]}}}}";
        assertEquals(Long.valueOf(501), gson.fromJson(inMesh, MeshId.class).getMeshId());
        String noMesh = "{\"data\": {\"identifier\": \"d2\", \"settings\": {\"advertisers\": {}}}}";
        assertNull(gson.fromJson(noMesh, MeshId.class).getMeshId());
    }

    @Test
    public void commandsMeshesAndRequestStatus() {
        CloudCommands commands = gson.fromJson("{\"data\": [\"cmVib290\", \"c3RvcA==\"]}", CloudCommands.class);
        assertEquals(Arrays.asList("cmVib290", "c3RvcA=="), commands.getCommands());
        assertTrue(gson.fromJson("{}", CloudCommands.class).getCommands().isEmpty());

        CloudMeshConfigs meshes = gson.fromJson("[{\"mesh_identifier\": 501, \"devices\": [\"a\", \"b\"]},"
                + " {\"mesh_identifier\": 502, \"devices\": []}]", CloudMeshConfigs.class);
        assertEquals(2, meshes.getCloudMeshConfigs().size());
        assertEquals(501L, meshes.getCloudMeshConfigs().get(0).getMeshId());
        assertEquals(Arrays.asList("a", "b"), meshes.getCloudMeshConfigs().get(0).getDeviceIds());

        assertEquals(ManagementCloud.RequestStatus.COMPLETE,
                gson.fromJson("{\"data\": {}}", ManagementCloud.RequestStatus.class));
    }

    @Test
    public void attachmentIsTheFirstTagHoldingAnAttachmentObject() {
        String json = "[{\"identifier\": \"d1\", \"shadow\": {\"tags\": [\"dock\", \"{\\\"other\\\": 1}\","
                + " \"{\\\"attachment\\\": {\\\"room\\\": \\\"bay\\\", \\\"floor\\\": \\\"1\\\"}}\"]}},"
                + " {\"identifier\": \"d2\", \"shadow\": {\"tags\": [\"plain\"]}},"
                + " {\"shadow\": null}]";
        List<ProximityAttachment> attachments =
                gson.fromJson(json, new TypeToken<List<ProximityAttachment>>() {}.getType());
        ProximityAttachment first = attachments.get(0);
        assertEquals("d1", first.getDeviceId());
        assertTrue(first.hasAttachment());
        assertEquals(Arrays.asList("room", "floor"), first.getKeys());
        assertTrue(first.hasPair("room", "bay"));
        assertTrue(first.hasPair("floor", null));
        assertFalse(first.hasPair("room", "Bay"));
        assertFalse(attachments.get(1).hasAttachment());
        assertEquals("", attachments.get(2).getDeviceId());
    }
}
