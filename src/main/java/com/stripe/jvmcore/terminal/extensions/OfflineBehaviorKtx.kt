/*
 * Maps offline-behavior values both ways between the wire proto enum and the public SDK enum, each
 * direction an exhaustive when over its source enum.
 */
package com.stripe.jvmcore.terminal.extensions

import com.stripe.proto.api.sdk.CreatePaymentIntentOptions
import com.stripe.stripeterminal.external.models.OfflineBehavior

/** Converts a wire proto [CreatePaymentIntentOptions.OfflineBehavior] to its public SDK equivalent. */
fun CreatePaymentIntentOptions.OfflineBehavior.toOfflineBehavior(): OfflineBehavior =
  when (this) {
    // BEHAVIOR_INVALID has no SDK counterpart and falls back to REQUIRE_ONLINE, so converting it
    // to SDK and back yields REQUIRE_ONLINE rather than BEHAVIOR_INVALID.
    CreatePaymentIntentOptions.OfflineBehavior.BEHAVIOR_INVALID,
    CreatePaymentIntentOptions.OfflineBehavior.REQUIRE_ONLINE,
    -> OfflineBehavior.REQUIRE_ONLINE
    CreatePaymentIntentOptions.OfflineBehavior.PREFER_ONLINE -> OfflineBehavior.PREFER_ONLINE
    CreatePaymentIntentOptions.OfflineBehavior.FORCE_OFFLINE -> OfflineBehavior.FORCE_OFFLINE
  }

/** Converts a public SDK [OfflineBehavior] to its wire proto equivalent. */
fun OfflineBehavior.toOfflineBehaviorProto(): CreatePaymentIntentOptions.OfflineBehavior =
  when (this) {
    // This direction never produces BEHAVIOR_INVALID, since each SDK value maps to its same-named
    // proto value.
    OfflineBehavior.REQUIRE_ONLINE -> CreatePaymentIntentOptions.OfflineBehavior.REQUIRE_ONLINE
    OfflineBehavior.PREFER_ONLINE -> CreatePaymentIntentOptions.OfflineBehavior.PREFER_ONLINE
    OfflineBehavior.FORCE_OFFLINE -> CreatePaymentIntentOptions.OfflineBehavior.FORCE_OFFLINE
  }
