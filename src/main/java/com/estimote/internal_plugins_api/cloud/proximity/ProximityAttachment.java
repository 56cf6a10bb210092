package com.estimote.internal_plugins_api.cloud.proximity;

import java.util.List;

/**
 * The attachment of one device: the JSON object found under "attachment" in one of its tags.
 */
public interface ProximityAttachment {

    /** Identifier of the device that carries this attachment; "" when unknown. */
    String getDeviceId();

    /** Keys of the attachment, in their JSON order. */
    List<String> getKeys();

    /** True when the attachment has key; when value is not null, key must also map to value. */
    boolean hasPair(String key, String value);

    /** False when the device has no attachment at all. */
    boolean hasAttachment();
}
