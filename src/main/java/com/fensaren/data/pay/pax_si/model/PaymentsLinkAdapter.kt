/*
 * Maps PaymentsLink to and from its integer code for Gson, passing JSON null through as null both
 * ways.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PaymentsLinkAdapter : TypeAdapter<PaymentsLink>() {
    override fun read(`in`: JsonReader): PaymentsLink? {
        // The null token must be consumed before returning, or the reader stays stuck on it.
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        val value = `in`.nextInt()
        // An unmatched code such as 3 throws instead of yielding null.
        return PaymentsLink.entries.find { it.value == value } ?: throw IllegalArgumentException("Unknown PaymentsLink value: $value")
    }

    override fun write(out: JsonWriter, value: PaymentsLink?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.value)
        }
    }
}
