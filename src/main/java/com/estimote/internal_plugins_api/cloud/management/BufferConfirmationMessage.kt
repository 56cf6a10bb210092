package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.a.c_2

/**
 * Carries the buffer as one string under the c_2 key "message_buffer"; renaming the property
 * leaves that key unchanged.
 */
data class BufferConfirmationMessage(
        @field:c_2(a = "message_buffer")
        val messageBuffer: String
)
