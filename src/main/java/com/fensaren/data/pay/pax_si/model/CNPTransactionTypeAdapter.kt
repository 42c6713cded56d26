/*
 * Gson adapter that writes a CNPTransactionType as its number and reads numbers back into
 * constants, keeping null as null.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Custom TypeAdapter for CNPTransactionType enum
 */
class CNPTransactionTypeAdapter : TypeAdapter<CNPTransactionType>() {
    override fun write(out: JsonWriter, value: CNPTransactionType?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.value)
        }
    }
    
    /**
     * A null token has to be consumed with nextNull so that the reader moves past it.
     */
    override fun read(reader: JsonReader): CNPTransactionType? {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> {
                // nextInt also accepts a numeric string such as "2", and throws on any other token
                // or on a non-integer.
                val value = reader.nextInt()
                CNPTransactionType.values().find { it.value == value } ?: throw IllegalArgumentException("Unknown CNPTransactionType value: $value")
            }
        }
    }
}
