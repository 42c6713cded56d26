package com.stripe.jvmcore.terminal.extensions

import com.stripe.proto.api.sdk.NetworkStatus

/** Converts a public SDK [NetworkStatus] to its wire proto equivalent. */
fun com.stripe.stripeterminal.external.models.NetworkStatus.toProtoNetworkStatus():
  NetworkStatus =
  when (this) {
    // Exhaustive over the SDK enum, so adding an SDK value breaks compilation here.
    com.stripe.stripeterminal.external.models.NetworkStatus.UNKNOWN -> NetworkStatus.UNKNOWN
    com.stripe.stripeterminal.external.models.NetworkStatus.OFFLINE -> NetworkStatus.OFFLINE
    com.stripe.stripeterminal.external.models.NetworkStatus.ONLINE -> NetworkStatus.ONLINE
  }

/** Converts a wire proto [NetworkStatus] to its public SDK equivalent. */
fun NetworkStatus.toSdkNetworkStatus(): com.stripe.stripeterminal.external.models.NetworkStatus? =
  when (this) {
    NetworkStatus.OFFLINE -> com.stripe.stripeterminal.external.models.NetworkStatus.OFFLINE
    NetworkStatus.ONLINE -> com.stripe.stripeterminal.external.models.NetworkStatus.ONLINE
    NetworkStatus.UNKNOWN -> com.stripe.stripeterminal.external.models.NetworkStatus.UNKNOWN
    // The proto-only invalid value has no SDK counterpart, so it maps to null and callers must
    // handle the nullable result.
    NetworkStatus.NETWORK_STATUS_INVALID -> null
  }
