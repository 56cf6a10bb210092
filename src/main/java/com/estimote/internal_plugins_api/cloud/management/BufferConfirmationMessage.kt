package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

/**
 * Carries the buffer as one string under the SerializedName key "message_buffer"; renaming the property
 * leaves that key unchanged.
 */
data class BufferConfirmationMessage(
        @field:SerializedName(value = "message_buffer")
        val messageBuffer: String
)
