/*
 * Converts Brand to and from its JSON number through Gson, and lets JSON null pass through
 * unchanged in both directions.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BrandAdapter : TypeAdapter<Brand>() {
    override fun write(out: JsonWriter, value: Brand?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.value)
        }
    }
    
    override fun read(reader: JsonReader): Brand? {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> {
                val value = reader.nextInt()
                // Each read searches all constants in order, and a number that matches none throws
                // rather than returning null.
                Brand.values().find { it.value == value } ?: throw IllegalArgumentException("Unknown Brand value: $value")
            }
        }
    }
}
