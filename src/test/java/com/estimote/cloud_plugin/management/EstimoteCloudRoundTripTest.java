package com.estimote.cloud_plugin.management;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.cloud_plugin.common.EstimoteCloudCredentials;
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport;
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse;
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest;
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.EstimoteCloudRoutes;
import backend.Store;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import retrofit2.HttpException;

/** The management and proximity clouds against the Estimote Cloud routes of backend.BackendServer. */
@RunWith(RobolectricTestRunner.class)
public class EstimoteCloudRoundTripTest {

    private static final String DEVICE = "d1e3a5b7c9f0112233445566778899aa";

    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendServer server = BackendServer.start();
    private final CloudManagerConfiguration configuration =
            new CloudManagerConfiguration(EstimoteCloudRoutes.endpoint(server));
    private final CloudSdkInfo sdkInfo = new CloudSdkInfo("1.0.0", "vd-track", "15");

    @After
    public void stop() {
        server.stop();
    }

    private ManagementCloud managementCloud(CloudCredentials credentials) {
        return new ManagementCloudFactory(context, configuration, sdkInfo, credentials).create();
    }

    private ManagementCloud managementCloud() {
        return managementCloud(new EstimoteCloudCredentials("vd-estimote-demo", "5f1c0e2a9b7d4c3e8a6f0b1d2c3e4f50"));
    }

    /** Results come on the main thread: run its looper until the stream ends. */
    private static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        for (int i = 0; i < 1000 && !observer.isTerminated(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", observer.isTerminated());
        return observer;
    }

    private static <T> T first(Observable<T> observable) throws InterruptedException {
        return await(observable.test()).assertComplete().values().get(0);
    }

    private static void complete(Completable completable) throws InterruptedException {
        await(completable.<Void>test()).assertComplete();
    }

    @Test
    public void meshMessageIsReadConfirmedAndThenGone() throws Exception {
        ManagementCloud cloud = managementCloud();
        List<CloudMeshConfig> meshes = first(cloud.getMeshesList());
        assertEquals(501L, meshes.get(0).getMeshId());
        assertTrue(meshes.get(0).getDeviceIds().contains(DEVICE));

        CloudMeshMessage message = first(cloud.getMeshMessageForDevice(new CloudDeviceId(DEVICE)));
        assertEquals(501L, message.getMeshId());
        assertEquals(4L, message.getSettingsVersion());
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10, 0x20}, message.getData());

        complete(cloud.putMeshMessageBuffer(message));
        JsonObject mesh = server.store().first("estimoteMeshes", "meshId", 501);
        assertEquals("", Store.str(mesh, "messageBuffer"));
        await(cloud.getMeshMessageForDevice(new CloudDeviceId(DEVICE)).test()).assertComplete().assertNoValues();

        assertEquals(message, first(cloud.updateSettingsVersion(DEVICE, message)));
        assertEquals(4L, Store.lng(server.store().first("estimoteDevices", "identifier", DEVICE), "settingsVersion", -1));
    }

    @Test
    public void commandsSettingsConfirmationsAndScanReports() throws Exception {
        ManagementCloud cloud = managementCloud();
        CloudCommands commands = first(cloud.getCommandsForDevice(new CloudDeviceId(DEVICE)));
        assertEquals(2, commands.getCommands().size());

        complete(cloud.confirmCommands(new CloudDeviceId(DEVICE),
                new CloudCommands(Collections.singletonList(commands.getCommands().get(0)))));
        assertEquals(Collections.singletonList(commands.getCommands().get(1)),
                first(cloud.getCommandsForDevice(new CloudDeviceId(DEVICE))).getCommands());

        complete(cloud.deleteCommands(new CloudDeviceId(DEVICE)));
        assertTrue(first(cloud.getCommandsForDevice(new CloudDeviceId(DEVICE))).getCommands().isEmpty());

        MeshSettingsConfirmationResponse confirmation = first(cloud.confirmMeshSettings(Arrays.asList(
                new MeshSettingsConfirmationRequest(DEVICE, 4), new MeshSettingsConfirmationRequest("unknown", 1))));
        assertEquals(Collections.singletonList(DEVICE), confirmation.getSuccesses());
        assertEquals(Collections.singletonList("unknown"), confirmation.getErrors());
        assertEquals(4, first(cloud.getMeshSettingsVersion(501)).getSettingsVersion());

        MeshScanReportResponse response = first(cloud.sendMeshScanReport(
                new MeshScanReport(4, 1700000000000L, Arrays.asList("AQID", "BAUG"))));
        assertEquals(2, response.getLinesStored());
        JsonObject stored = server.store().first("estimoteScanReports", "id", response.getId());
        assertEquals(1700000000000L, Store.lng(stored, "collectedAt", 0));
    }

    @Test
    public void wrongTokenIsRefused() throws Exception {
        TestObserver<List<CloudMeshConfig>> observer =
                await(managementCloud(new EstimoteCloudCredentials("vd-estimote-demo", "wrong")).getMeshesList().test());
        observer.assertError(HttpException.class);
        assertEquals(401, ((HttpException) observer.errors().get(0)).code());
    }

    @Test
    public void proximityCloudMapsDevicesToTheirAttachments() throws Exception {
        Single<Map<String, ProximityAttachment>> mapping = new EstimoteProximityCloudFactory(context, configuration, sdkInfo,
                new EstimoteCloudCredentials("vd-estimote-demo", "5f1c0e2a9b7d4c3e8a6f0b1d2c3e4f50"))
                .create().getDeviceIdToProximityAttachmentMapping();
        Map<String, ProximityAttachment> attachments = await(mapping.test()).values().get(0);
        assertEquals(3, attachments.size());
        assertTrue(attachments.get(DEVICE).hasPair("room", "loading bay"));
    }
}
