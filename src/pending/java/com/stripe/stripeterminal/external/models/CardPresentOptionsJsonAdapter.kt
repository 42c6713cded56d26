/*
 * Converts CardPresentOptions to and from a JSON object holding a single routing key, whose value
 * is handed to the CardPresentRoutingOptions adapter that Moshi resolves. Unknown keys are
 * skipped, a missing routing key yields null, and toJson requires a non-null value.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CardPresentOptionsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CardPresentOptions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("routing")

    private val nullableCardPresentRoutingOptionsAdapter: JsonAdapter<CardPresentRoutingOptions?> =
        moshi.adapter(CardPresentRoutingOptions::class.java, emptySet(), "routing")

    override fun fromJson(reader: JsonReader): CardPresentOptions {
        var routing: CardPresentRoutingOptions? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null here also leaves routing null, and a repeated key keeps
                // the last value.
                0 -> routing = nullableCardPresentRoutingOptionsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CardPresentOptions(
            routing = routing
        )
    }

    override fun toJson(writer: JsonWriter, value: CardPresentOptions?) {
        // Callers must wrap this adapter with nullSafe() to serialize a null CardPresentOptions.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("routing")
        nullableCardPresentRoutingOptionsAdapter.toJson(writer, value.routing)
        writer.endObject()
    }

    /**
     * 40 is the exact length of the result: 21 prefix characters, 18 for the type name and one
     * parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("CardPresentOptions").append(')')
    }
}
