// Stand-in for the Estimote Android SDK (com.estimote:sdk, "coresdk"), which no reachable registry
// serves: a device identifier, shown as lower-case hex.
package com.estimote.coresdk.cloud.model;

import java.util.Arrays;

public final class DeviceId {
    private final byte[] bytes;

    private DeviceId(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static DeviceId fromBytes(byte[] bytes) {
        return new DeviceId(bytes);
    }

    /** From hex digits (an even number of them), e.g. "a1b2c3d4e5f60718". */
    public static DeviceId fromHexString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new DeviceId(bytes);
    }

    public String toHexString() {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceId && Arrays.equals(bytes, ((DeviceId) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "[" + toHexString() + "]";
    }
}
