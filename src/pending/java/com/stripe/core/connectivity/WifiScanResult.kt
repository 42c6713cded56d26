/*
 * A parcelable scan entry that pairs the SSID, security and signal strength with its optional
 * platform ScanResult.
 */
package com.stripe.core.connectivity

import android.net.wifi.ScanResult
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class WifiScanResult(
    val ssid: WifiSSID,
    val security: WifiSecurity,
    val signalStrength: SignalStrength,
    val originalScanResult: ScanResult?
): Parcelable
