/*
 * Gson adapter writing a Language as its code string and reading it back; JSON null stays null in
 * both directions.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

public class LanguageAdapter : TypeAdapter<Language>() {

  override fun write(writer: JsonWriter, value: Language?) {
        if (value == null) { writer.nullValue(); return }
        writer.value(value.code)
    }

  override fun read(reader: JsonReader): Language? {
        if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return null }
        val raw = reader.nextString()
        // The match is exact and case-sensitive, so "english" fails; any string not listed throws
        // rather than yielding null.
        return Language.entries.firstOrNull { it.code == raw }
            ?: throw IllegalArgumentException("Unknown Language code: $raw")
    }
}
