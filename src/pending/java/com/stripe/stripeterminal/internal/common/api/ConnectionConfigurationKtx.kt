/*
 * Decides, per connection configuration type, whether activation should ask for an expanded
 * location: USB always does, embedded defers to its own flag, and every other listed type does
 * not.
 */
package com.stripe.stripeterminal.internal.common.api

import com.stripe.stripeterminal.external.models.ConnectionConfiguration

@JvmSynthetic
internal fun ConnectionConfiguration.shouldActivateWithExpandedLocation(): Boolean {
    // With no else branch this when compiles only while every subtype is listed, so a new
    // configuration type must be added here.
    return when (this) {
        is ConnectionConfiguration.UsbConnectionConfiguration -> true
        is ConnectionConfiguration.EmbeddedConnectionConfiguration -> shouldActivateWithExpandedLocation
        is ConnectionConfiguration.BluetoothConnectionConfiguration,
        is ConnectionConfiguration.HandoffConnectionConfiguration,
        is ConnectionConfiguration.InternetConnectionConfiguration,
        is ConnectionConfiguration.LocalMobileConnectionConfiguration,
        -> false
    }
}
