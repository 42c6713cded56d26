/*
 * Gson adapter turning an Issuer into its integer code and back; JSON null maps to Kotlin null in
 * both directions.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

public class IssuerAdapter : TypeAdapter<Issuer>() {
  override fun write(out: JsonWriter, value: Issuer?) {
        if (value == null) { out.nullValue(); return }
        out.value(value.value)
    }

  override fun read(reader: JsonReader): Issuer? {
        if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return null }
        val raw = reader.nextInt()
        // Lookup is by code, so 6 reads as LEUMICARD; any integer not listed throws instead of
        // returning null.
        return Issuer.entries.firstOrNull { it.value == raw }
            ?: throw IllegalArgumentException("Unknown Issuer value: $raw")
    }
}
