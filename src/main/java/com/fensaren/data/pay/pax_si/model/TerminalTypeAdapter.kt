/*
 * Converts TerminalType to and from its integer code for Gson. It writes value, and reads by
 * matching the incoming code against each enum entry.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class TerminalTypeAdapter : TypeAdapter<TerminalType?>() {

    override fun write(out: JsonWriter, value: TerminalType?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.value(value.value)
    }

    override fun read(`in`: JsonReader): TerminalType? {
        // A JSON null gives a null TerminalType instead of failing in nextInt.
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }

        val numericValue = `in`.nextInt()

        // An unmatched code, such as 23, throws instead of returning null.
        return TerminalType.values().find { it.value == numericValue }
            ?: throw IllegalArgumentException("Unknown TerminalType value: $numericValue")
    }
}
