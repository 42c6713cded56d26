/*
 * Converts OfflineDetails to and from a JSON object, passing each property to an adapter obtained
 * from the Moshi instance at construction. fromJson accepts the keys in any order, skips unknown
 * keys, and records in a bitmask which properties that have defaults were present. toJson writes
 * all five keys in a fixed order. The constructor used when defaults are needed is looked up by
 * reflection and cached in a volatile field.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import java.util.Date
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class OfflineDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<OfflineDetails>() {
  /**
   * The index of each name here is the selectName result that fromJson's when branches expect, so
   * reordering the names would route values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "storedAt",
      "cardPresentDetails", "amountDetails", "requiresUpload")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "storedAt")

  private val nullableOfflineCardPresentDetailsAdapter:
      JsonAdapter<OfflineCardPresentDetails?> = moshi.adapter(OfflineCardPresentDetails::class.java,
      emptySet(), "cardPresentDetails")

  private val nullableAmountDetailsAdapter: JsonAdapter<AmountDetails?> =
      moshi.adapter(AmountDetails::class.java, emptySet(), "amountDetails")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "requiresUpload")

  /**
   * Two threads may each look up the constructor before either stores it; whichever result is
   * written last is kept.
   */
  @Volatile
  private var constructorRef: Constructor<OfflineDetails>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("OfflineDetails").append(')') }

  public override fun fromJson(reader: JsonReader): OfflineDetails {
    var id: String? = null
    var storedAt: Date? = null
    var cardPresentDetails: OfflineCardPresentDetails? = null
    var amountDetails: AmountDetails? = null
    // This false is only a placeholder; when the key is absent, bit 4 stays set and the
    // constructor's own default is used instead.
    var requiresUpload: Boolean? = false
    // Each cleared bit marks a property read from JSON; set bits take their default values.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // storedAt has no bit because it has no default, and a JSON null for it throws.
        1 -> storedAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storedAt", "storedAt", reader)
        2 -> {
          cardPresentDetails = nullableOfflineCardPresentDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          amountDetails = nullableAmountDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          requiresUpload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiresUpload", "requiresUpload", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0, 2, 3 and 4 (1+4+8+16 = 0x1d) from -1 gives 0xffffffe2, so this matches only
    // when all four defaulted keys appeared.
    if (mask0 == 0xffffffe2.toInt()) {
      return OfflineDetails(
        id = id,
        storedAt = storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
        cardPresentDetails = cardPresentDetails,
        amountDetails = amountDetails,
        requiresUpload = requiresUpload!!,
      )
    }
    // If some defaulted keys were absent, the constructor taking the mask and a marker is used, so
    // the constructor supplies defaults for the set bits. For example, if only id and storedAt
    // arrive, the mask is 0xfffffffe.
    val localConstructor: Constructor<OfflineDetails> = this.constructorRef ?:
        OfflineDetails::class.java.getDeclaredConstructor(String::class.java, Date::class.java,
        OfflineCardPresentDetails::class.java, AmountDetails::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        id,
        storedAt ?: throw Util.missingProperty("storedAt", "storedAt", reader),
        cardPresentDetails,
        amountDetails,
        requiresUpload,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value: OfflineDetails?) {
    if (value == null) {
      // Nullable values are handled by wrapping this adapter with nullSafe, as the message says.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("storedAt")
    dateAdapter.toJson(writer, value.storedAt)
    writer.name("cardPresentDetails")
    nullableOfflineCardPresentDetailsAdapter.toJson(writer, value.cardPresentDetails)
    writer.name("amountDetails")
    nullableAmountDetailsAdapter.toJson(writer, value.amountDetails)
    writer.name("requiresUpload")
    booleanAdapter.toJson(writer, value.requiresUpload)
    writer.endObject()
  }
}
