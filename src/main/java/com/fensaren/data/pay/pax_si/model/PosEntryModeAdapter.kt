/*
 * Gson converter for PosEntryMode: writing emits its numeric value or JSON null, and reading turns
 * null or an integer back into the matching constant.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PosEntryModeAdapter : TypeAdapter<PosEntryMode>() {
    override fun write(out: JsonWriter, value: PosEntryMode?) {
        if (value == null) out.nullValue() else out.value(value.value as Number)
    }
    
    override fun read(`in`: JsonReader): PosEntryMode? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        val rawValue = `in`.nextInt()
        // A code with no matching constant, such as 3, throws instead of returning null.
        return PosEntryMode.values().find { it.value == rawValue }
            ?: throw IllegalArgumentException("Unknown PosEntryMode value: $rawValue")
    }
}
