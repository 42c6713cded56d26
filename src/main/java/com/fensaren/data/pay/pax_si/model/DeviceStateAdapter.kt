/*
 * Converts DeviceState to and from its JSON integer id. Gson applies it through the enum's
 * JsonAdapter annotation, and a JSON null maps to a null state in both directions.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class DeviceStateAdapter : TypeAdapter<DeviceState?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: DeviceState?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // Writes the id, so QR_CODE becomes 2.
        out.value(value.id)
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): DeviceState? {
        if (reader.peek() == JsonToken.NULL) {
            // The null token is consumed so that reading continues past it.
            reader.nextNull()
            return null
        }
        // Matches by id, not by ordinal. An unknown number, such as 7, throws
        // IllegalArgumentException.
        val value = reader.nextInt()
        return DeviceState.entries.find { it.id == value }
            ?: throw IllegalArgumentException("Unknown DeviceState value: $value")
    }
}
