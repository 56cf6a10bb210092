// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no reachable
// registry serves. The token is generated here, once per process; no server knows it.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        token = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
