/*
 * Reads and writes GeneratedFrom as a JSON object with the keys charge, paymentMethodDetails and
 * setupAttempt, using one shared nullable String adapter for both string fields. fromJson records
 * in a bitmask which keys were present. When all three appeared it calls the primary constructor;
 * otherwise it calls the Kotlin defaults constructor through reflection, so absent properties take
 * their declared defaults. That constructor is looked up once and cached in constructorRef, and
 * toJson writes all three keys in the same order.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

class GeneratedFromJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeneratedFrom>() {
    private val options: JsonReader.Options = JsonReader.Options.of("charge", "paymentMethodDetails", "setupAttempt")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "charge")

    private val nullablePaymentMethodDetailsAdapter: JsonAdapter<PaymentMethodDetails?> =
        moshi.adapter(PaymentMethodDetails::class.java, emptySet(), "paymentMethodDetails")

    /**
     * Shared across threads; at worst two threads each look the constructor up and one write wins,
     * and both find the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<GeneratedFrom>? = null

    override fun fromJson(reader: JsonReader): GeneratedFrom {
        var charge: String? = null
        var paymentMethodDetails: PaymentMethodDetails? = null
        var setupAttempt: String? = null
        // Each read field clears its bit; set bits mark fields left to their defaults.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null still clears the bit, so an explicit null overrides any default
                    // for charge.
                    charge = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    paymentMethodDetails = nullablePaymentMethodDetailsAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    setupAttempt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0, 1 and 2 of -1 gives -8, so this holds only when all three keys were
        // read. With only charge present the mask is -2, bits 1 and 2 stay set, and the reflective
        // path defaults paymentMethodDetails and setupAttempt.
        if (mask == -8) {
            return GeneratedFrom(
                charge = charge,
                paymentMethodDetails = paymentMethodDetails,
                setupAttempt = setupAttempt
            )
        } else {
            // Missing fields: use the synthetic defaults constructor.
            val localConstructor: Constructor<GeneratedFrom>? = constructorRef
            val constructor = (
                localConstructor
                    ?: GeneratedFrom::class.java.getDeclaredConstructor(String::class.java, PaymentMethodDetails::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
                )
            // The trailing null fills the DefaultConstructorMarker slot, and the null placeholders
            // for unread fields are ignored because their mask bits are set.
            return constructor.newInstance(
                charge,
                paymentMethodDetails,
                setupAttempt,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: GeneratedFrom?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("charge")
        nullableStringAdapter.toJson(writer, value.charge)
        writer.name("paymentMethodDetails")
        nullablePaymentMethodDetailsAdapter.toJson(writer, value.paymentMethodDetails)
        writer.name("setupAttempt")
        nullableStringAdapter.toJson(writer, value.setupAttempt)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("GeneratedFrom").append(')')
    }
}
