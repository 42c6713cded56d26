/*
 * Converts Acquirer to and from its bare integer JSON code for Gson, and passes JSON null through
 * as Kotlin null in both directions.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class AcquirerAdapter : TypeAdapter<Acquirer?>() {
    
    override fun read(`in`: JsonReader): Acquirer? {
        val token = `in`.peek()
        if (token == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        
        val value = `in`.nextInt()
        // Searches every constant in turn; a code with no matching constant, such as 3, throws
        // instead of returning null or UNKNOWN.
        return Acquirer.values().find { it.value == value }
            ?: throw IllegalArgumentException("Unknown Acquirer value: $value")
    }
    
    override fun write(out: JsonWriter, value: Acquirer?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.value(value.value)
    }
}
