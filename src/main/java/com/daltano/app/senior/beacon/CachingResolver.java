package com.daltano.app.senior.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves device ids to BeaconInfo through a DeviceApi, keeping what was resolved: a known id is
 * answered at once, and while an id's lookup is running later requests for it wait for that
 * lookup instead of sending another. Ids the server does not know are not kept, so they are
 * asked again the next time.
 */
public class CachingResolver {

    /** Gets the BeaconInfo, or null when the id could not be resolved. */
    public interface ResolveCallback {
        void onResolved(Object result);
    }

    private final DeviceApi deviceApi;
    private final Map<String, BeaconInfo> resolved = new HashMap<>();
    private final Map<String, List<ResolveCallback>> pending = new HashMap<>();

    public CachingResolver(DeviceApi deviceApi) {
        this.deviceApi = deviceApi;
    }

    /** Call on the main thread; the callback runs on it too. */
    public void load(final String deviceId, ResolveCallback callback) {
        BeaconInfo known = resolved.get(deviceId);
        if (known != null) {
            callback.onResolved(known);
            return;
        }
        List<ResolveCallback> waiting = pending.get(deviceId);
        if (waiting != null) {
            waiting.add(callback);
            return;
        }
        waiting = new ArrayList<>();
        waiting.add(callback);
        pending.put(deviceId, waiting);
        deviceApi.fetch(deviceId, new DeviceApi.Callback() {
            @Override
            public void onResult(BeaconInfo info) {
                if (info != null) {
                    resolved.put(deviceId, info);
                }
                for (ResolveCallback waitingCallback : pending.remove(deviceId)) {
                    waitingCallback.onResolved(info);
                }
            }
        });
    }
}
