/*
 * Reads and writes OfflineCardPresentDetails as a JSON object of seven keys, where the JSON key
 * receipt maps to the receiptDetails property. Strings go through one shared nullable String
 * adapter, the two expiry numbers through a non-null Int adapter, and the receipt through the
 * ReceiptDetails adapter. fromJson tracks the keys that are present in a bitmask. It picks the
 * primary constructor when all seven appeared, or the cached reflective Kotlin defaults
 * constructor otherwise. toJson writes every key back under the same names, so receipt
 * round-trips.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

class OfflineCardPresentDetailsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OfflineCardPresentDetails>() {
    /**
     * The position of each name is the index selectName returns, and both the branches below and
     * each field's mask bit depend on it (index n clears bit 1 shl n), so reordering means
     * changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "brand",
        "expMonth",
        "expYear",
        "last4",
        "readMethod",
        "cardholderName",
        "receipt"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "brand")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "expMonth")

    private val nullableReceiptDetailsAdapter: JsonAdapter<ReceiptDetails?> =
        moshi.adapter(ReceiptDetails::class.java, emptySet(), "receiptDetails")

    @Volatile
    private var constructorRef: Constructor<OfflineCardPresentDetails>? = null

    override fun fromJson(reader: JsonReader): OfflineCardPresentDetails {
        var brand: String? = null
        // 0 is only a placeholder: if expMonth or expYear is absent, its mask bit stays set and
        // the defaults constructor substitutes the declared default.
        var expMonth: Int = 0
        var expYear: Int = 0
        var last4: String? = null
        var readMethod: String? = null
        var cardholderName: String? = null
        var receiptDetails: ReceiptDetails? = null
        // Each read field clears its bit; set bits mark fields left to their defaults.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    brand = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    // A JSON null for expMonth is rejected with Util.unexpectedNull's exception
                    // instead of being treated like an absent key.
                    expMonth = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expMonth", "expMonth", reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    expYear = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expYear", "expYear", reader)
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    last4 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    readMethod = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000010.inv()
                }
                5 -> {
                    cardholderName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000020.inv()
                }
                6 -> {
                    receiptDetails = nullableReceiptDetailsAdapter.fromJson(reader)
                    mask = mask and 0x00000040.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing the low seven bits of -1 gives -128. For example, an object lacking only
        // receipt clears bits 0 to 5, which leaves -64, so the reflective path runs with
        // receiptDetails defaulted.
        if (mask == -128) {
            return OfflineCardPresentDetails(
                brand = brand,
                expMonth = expMonth,
                expYear = expYear,
                last4 = last4,
                readMethod = readMethod,
                cardholderName = cardholderName,
                receiptDetails = receiptDetails
            )
        } else {
            // Missing fields: use the synthetic defaults constructor.
            val localConstructor: Constructor<OfflineCardPresentDetails>? = constructorRef
            val constructor = (
                localConstructor
                    ?: OfflineCardPresentDetails::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, ReceiptDetails::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
                )
            // The mask is passed as built, and the final null fills the marker slot.
            return constructor.newInstance(
                brand,
                expMonth,
                expYear,
                last4,
                readMethod,
                cardholderName,
                receiptDetails,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: OfflineCardPresentDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("brand")
        nullableStringAdapter.toJson(writer, value.brand)
        writer.name("expMonth")
        intAdapter.toJson(writer, value.expMonth)
        writer.name("expYear")
        intAdapter.toJson(writer, value.expYear)
        writer.name("last4")
        nullableStringAdapter.toJson(writer, value.last4)
        writer.name("readMethod")
        nullableStringAdapter.toJson(writer, value.readMethod)
        writer.name("cardholderName")
        nullableStringAdapter.toJson(writer, value.cardholderName)
        writer.name("receipt")
        nullableReceiptDetailsAdapter.toJson(writer, value.receiptDetails)
        writer.endObject()
    }

    /**
     * 47 is the exact length of the result: 21 prefix characters, 25 for the type name and one
     * parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("OfflineCardPresentDetails").append(')')
    }
}
