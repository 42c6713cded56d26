/*
 * Converts CreditTerms to and from a bare JSON integer. Gson picks it up because the enum's
 * JsonAdapter annotation names it, so no registration on the Gson builder is needed.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class CreditTermsAdapter : TypeAdapter<CreditTerms?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: CreditTerms?) {
        if (value == null) {
            // A null enum field is written as a JSON null.
            out.nullValue()
            return
        }
        // Writes the code, not the entry name; for example, PAYMENTS is written as 8.
        out.value(value.value)
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): CreditTerms? {
        if (reader.peek() == JsonToken.NULL) {
            // The null token must be consumed, or the reader would stay on it for the next field.
            reader.nextNull()
            return null
        }
        // A non-numeric token makes nextInt throw. A number with no matching entry, such as 4,
        // throws IllegalArgumentException instead of giving null.
        val value = reader.nextInt()
        return CreditTerms.entries.find { it.value == value }
            ?: throw IllegalArgumentException("Unknown CreditTerms value: $value")
    }
}
