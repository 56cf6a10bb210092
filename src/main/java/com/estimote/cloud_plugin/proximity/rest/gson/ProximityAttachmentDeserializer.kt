package com.estimote.cloud_plugin.proximity.rest.gson

import android.support.v4.app.FragmentManager
import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.e_2
import com.google.gson.f_2
import com.google.gson.g
import com.google.gson.i
import com.google.gson.j
import com.google.gson.k
import java.io.StringReader
import java.lang.reflect.Type

internal class ProximityAttachmentDeserializer : f_2 {

    private val jsonParser = k()

    /**
     * Never returns null: a missing identifier or attachment becomes a null field in the result.
     */
    override fun deserialize(json: g?, typeOfT: Type?, context: FragmentManager.a_2?): ProximityAttachment {
        val deviceId = json?.getDeviceId()
        val attachment = json?.g()?.getShadow()?.getTags()?.getAttachment()
        return EstimoteProximityAttachment(deviceId, attachment)
    }

    private fun j.getShadow(): j? = nullableElement("shadow")?.g()

    private fun j.getTags(): e_2? {
        return nullableElement("tags")?.h()
    }

    private fun g.getDeviceId(): String? = g().nullableElement("identifier")?.b()

    private fun j.nullableElement(identifier: String): g? {
        val element = b(identifier)
        // An absent member and a member of type i both come back as null.
        return if (element != null && element !is i) element else null
    }

    /**
     * Tags are scanned in order; the first one holding "attachment" wins, and later tags are
     * ignored.
     */
    private fun e_2.getAttachment(): j? {
        forEach {
            try {
                // The tag's text is parsed again as its own JSON document.
                val jsonElement = jsonParser.a(StringReader(it.b()))
                if (jsonElement.g().a("attachment")) {
                    return jsonElement.g().e("attachment")
                }
            } catch (e: Exception) {
                // tag is not a JSON object with an attachment, skip it
            }
        }
        // No tags, or none with an attachment, gives null, so hasAttachment() is false.
        return null
    }
}
