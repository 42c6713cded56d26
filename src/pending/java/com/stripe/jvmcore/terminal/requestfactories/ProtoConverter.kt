package com.stripe.jvmcore.terminal.requestfactories

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.wire.WireJsonAdapterFactory
import com.stripe.proto.model.rest.PaymentMethodOptions
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.RoutingPriority

/**
 * Generic Moshi-based converters between proto types and SDK models.
 *
 * A value is serialized to JSON with the adapter of its own type and deserialized as the other
 * type.
 */
object ProtoConverter {
  /** Moshi instance configured to handle wire-annotated proto types. */
  val moshi: Moshi =
    Moshi.Builder()
      .add(WireJsonAdapterFactory(writeIdentityValues = true))
      .add(
        PaymentIntentStatus::class.java,
        EnumJsonAdapter.create(PaymentIntentStatus::class.java).withUnknownFallback(null).nullSafe(),
      )
      .build()

  /**
   * Serializes with the receiver's own runtime adapter, then parses that JSON as outputType, so
   * both types must use the same JSON names.
   */
  private fun <Input : Any, Output> Input.convert(outputType: Class<Output>): Output {
    val json = moshi.adapter(javaClass).toJson(this)
    // !! throws if the JSON decodes to null instead of returning a nullable value.
    return moshi.adapter(outputType).fromJson(json)!!
  }

  fun RoutingPriority.toProtoPriority(): PaymentMethodOptions.RoutingPriority {
    val json = moshi.adapter(javaClass).toJson(this)
    return moshi
      .adapter(PaymentMethodOptions.RoutingPriority::class.java)
      .fromJson(json)!!
  }

  fun PaymentMethodOptions.RoutingPriority.toSdkPriority(): RoutingPriority {
    // This is the reverse of toProtoPriority, and each proto constant's JSON name must also exist
    // in the SDK enum.
    val json = moshi.adapter(javaClass).toJson(this)
    return moshi
      .adapter(RoutingPriority::class.java)
      .fromJson(json)!!
  }
}
