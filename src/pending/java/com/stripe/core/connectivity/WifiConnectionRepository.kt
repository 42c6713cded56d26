/*
 * Defines the Wi-Fi operations a connectivity layer offers: reading and updating saved
 * configurations, scanning, connecting by configuration, scan result or WPA credentials, and
 * forgetting networks. The suspending actions return nothing, and callers observe outcomes through
 * the state flows for processing status, authentication result, scan results and saved
 * configurations.
 */
package com.stripe.core.connectivity

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface WifiConnectionRepository {
    fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration?
    fun updateWifiConfiguration(wifiConfiguration: WifiConfiguration)
    fun transformScanResults(scanResults: List<ScanResult>): List<WifiScanResult>

    val isWifiConnectionProcessing: StateFlow<Boolean>
    val savedWifiConfigsFlow: Flow<List<WifiConfiguration>>

    val wifiAuthenticationResult: StateFlow<WifiAuthenticationResult?>
    val wifiScanResultsFlow: StateFlow<List<WifiScanResult>>

    suspend fun refreshWifiScanResults()
    suspend fun scanForWifiNetworks()
    suspend fun connectToWifiNetwork(wifiConfiguration: WifiConfiguration)
    suspend fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration)

    // for connecting to a network
    suspend fun connectToWifiNetwork(
        wifiScanResult: WifiScanResult,
        password: String
    )

    suspend fun connectToWifiNetworkWithWPASecurity(
        networkName: String,
        password: String,
        isHidden: Boolean,
    )
}
