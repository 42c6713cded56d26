/*
 * Converts CardPresentRoutingOptions to and from a JSON object with the keys requestedPriority and
 * computedPriority, handing each value to an adapter obtained from the Moshi instance passed in.
 * fromJson walks the object's keys once, keeps the last value seen for each known key, skips
 * unknown keys and builds the object with null for any key that is absent. toJson writes both keys
 * in fixed order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CardPresentRoutingOptionsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CardPresentRoutingOptions>() {
    /**
     * The position of each name here is the index selectName returns: 0 is requestedPriority and 1
     * is computedPriority.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("requestedPriority", "computedPriority")

    private val nullableRoutingPriorityAdapter: JsonAdapter<RoutingPriority?> =
        moshi.adapter(RoutingPriority::class.java, emptySet(), "requestedPriority")

    private val nullableListOfRoutingPriorityAdapter: JsonAdapter<List<RoutingPriority>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, RoutingPriority::class.java),
            emptySet(),
            "computedPriority"
        )

    override fun fromJson(reader: JsonReader): CardPresentRoutingOptions {
        var requestedPriority: RoutingPriority? = null
        var computedPriority: List<RoutingPriority>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key outside options, and a repeated key simply
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> requestedPriority = nullableRoutingPriorityAdapter.fromJson(reader)
                1 -> computedPriority = nullableListOfRoutingPriorityAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CardPresentRoutingOptions(
            requestedPriority = requestedPriority,
            computedPriority = computedPriority
        )
    }

    override fun toJson(writer: JsonWriter, value: CardPresentRoutingOptions?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("requestedPriority")
        nullableRoutingPriorityAdapter.toJson(writer, value.requestedPriority)
        writer.name("computedPriority")
        nullableListOfRoutingPriorityAdapter.toJson(writer, value.computedPriority)
        writer.endObject()
    }

    /**
     * The capacity 47 is the exact length of the result: 21 characters of prefix, 25 for the type
     * name and one closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("CardPresentRoutingOptions").append(')')
    }
}
