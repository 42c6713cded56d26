/*
 * Wraps Android's WifiManager to scan for, list, connect to and forget Wi-Fi networks, and exposes
 * progress and outcomes as state flows. A connect call records the attempt in metadata, sets the
 * processing flag, resets the authentication result and hands a configuration to
 * WifiConfigurationUtilities. A receiver registered at construction for supplicant state changes
 * is given both mutable flows. Collectors started in init react to those flows: a Success saves
 * the attempted configuration to the store, any non-None outcome is logged, and processing
 * returning to false clears the attempt. Scan starts are retried on one tracked job, and
 * refreshing reads back, deduplicates and sorts the results.
 */
package com.stripe.core.connectivity

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.annotation.VisibleForTesting
import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.jvmcore.strings.surroundInDoubleQuotes
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DefaultWifiConnectionRepository(
    context: Context,
    private val wifiManager: WifiManager,
    private val wifiConfigurationStore: WifiConfigurationStore,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val signalConvertor: (Int) -> SignalStrength,
    private val logger: Log,
    private val connectivityLogger: ConnectivityLogger
) : WifiConnectionRepository {

    /**
     * Holds the job that is still retrying startScan so that a later scan can cancel it. It is
     * atomic because updateScanJob swaps it from the caller while the job itself clears it from
     * the dispatcher.
     */
    private val _scanJob = AtomicReference<Job?>(null)

    override val wifiScanResultsFlow: StateFlow<List<WifiScanResult>>
        get() = _wifiScanResultsFlow.asStateFlow()
    private val _wifiScanResultsFlow = MutableStateFlow<List<WifiScanResult>>(emptyList())

    override val isWifiConnectionProcessing: StateFlow<Boolean>
        get() = _isWifiConnectionProcessing.asStateFlow()
    private val _isWifiConnectionProcessing = MutableStateFlow(false)

    override val wifiAuthenticationResult: StateFlow<WifiAuthenticationResult>
        get() = _wifiAuthenticationResult.asStateFlow()
    private val _wifiAuthenticationResult =
        MutableStateFlow<WifiAuthenticationResult>(WifiAuthenticationResult.None)

    override val savedWifiConfigsFlow: SharedFlow<List<WifiConfiguration>> =
        wifiConfigurationStore.configuredNetworksFlow

    @VisibleForTesting
    internal val wifiStateBroadcastReceiver: WifiStateBroadcastReceiver

    /**
     * Set by both connect paths before the connection is handed off, read by the result collector,
     * and cleared by the processing collector.
     */
    private var _inProcessWifiConnectionAttempt: WifiConnectionAttemptMetadata? = null

    init {
        // A StateFlow never completes, so this collection lasts as long as the repository. It sees
        // only the latest value, and the initial None does nothing.
        wifiAuthenticationResult.onEach { wifiAuthenticationResult ->
            _inProcessWifiConnectionAttempt?.let { inProcessWifiConnectionAttempt ->
                // If connection is successful, persist wifi configuration to local store.
                if (wifiAuthenticationResult == WifiAuthenticationResult.Success) {
                    wifiConfigurationStore.saveWifiConfiguration(inProcessWifiConnectionAttempt.inProcessWifiConfig)
                }
                // None is the value written at the start of every attempt, so it is skipped. Only
                // attempts begun from a scan result carry an originalScanResult, so the SSID-only
                // WPA path is never logged here.
                if (wifiAuthenticationResult != WifiAuthenticationResult.None) {
                    inProcessWifiConnectionAttempt.wifiScanResult?.originalScanResult?.let {
                        connectivityLogger.logWifiConnectionEventAttempt(
                            it,
                            wifiAuthenticationResult
                        )
                    }
                }
            }
        }.launchIn(CoroutineScope(coroutineDispatcher))

        // The first collected value is the initial false, which only nulls a field that is already
        // null.
        isWifiConnectionProcessing.onEach { isWifiConnectionProcessing ->
            if (!isWifiConnectionProcessing) {
                _inProcessWifiConnectionAttempt = null
            }
        }.launchIn(CoroutineScope(coroutineDispatcher))

        // Register the BroadcastReceiver
        wifiStateBroadcastReceiver = WifiStateBroadcastReceiver(
            isWifiConnectionProcessingMutableStateFlow = _isWifiConnectionProcessing,
            wifiAuthenticationResultMutableStateFlow = _wifiAuthenticationResult,
            logger = logger
        )
        // The receiver is registered on the context passed in, and this class never unregisters
        // it.
        val intentFilter = IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        context.registerReceiver(wifiStateBroadcastReceiver, intentFilter)
    }

    private suspend fun connectToSupportedWifiNetwork(
        wifiScanResult: WifiScanResult,
        password: String
    ) {
        // The configuration is built from the scan result's SSID and security together with the
        // password.
        val wifiConfig =
            WifiConfigurationUtilities.wifiConfigFromWifiScanResult(
                wifiScanResult = wifiScanResult,
                password = password,
            )
        // Store the scan result in _inProcessWifiConnectionAttempt
        _inProcessWifiConnectionAttempt =
            WifiConnectionAttemptMetadata(
                inProcessWifiConfig = wifiConfig,
                wifiScanResult = wifiScanResult
            )
        connectToWifiNetwork(wifiConfig)
    }

    /**
     * Swaps in the new job and cancels whichever job was there before. Passing null only cancels.
     */
    private fun updateScanJob(newJob: Job? = null) {
        val existingJob: Job? = _scanJob.getAndSet(newJob)
        existingJob?.let {
            existingJob.cancel()
            logger.d("Existing WiFi scan cancelled.")
        }
    }

    override suspend fun connectToWifiNetwork(wifiScanResult: WifiScanResult, password: String) {
        withContext(coroutineDispatcher) {
            when {
                // An UNSUPPORTED network is silently ignored: no flag changes, no metadata and no
                // connection attempt.
                wifiScanResult.security != WifiSecurity.UNSUPPORTED -> {
                    connectToSupportedWifiNetwork(wifiScanResult, password)
                }
                else -> {
                    // WifiSecurity.UNSUPPORTED is not currently supported.
                }
            }
        }
    }

    override suspend fun connectToWifiNetworkWithWPASecurity(
        networkName: String,
        password: String,
        isHidden: Boolean,
    ) {
        withContext(coroutineDispatcher) {
            val wifiConfig =
                WifiConfigurationUtilities.wifiConfigFromSSIDAndPassword(
                    ssid = networkName,
                    password = password,
                    isNetworkHidden = isHidden
                )

            // store the wifi network attempted in _inProcessWifiConnectionAttempt
            _inProcessWifiConnectionAttempt =
                WifiConnectionAttemptMetadata(
                    inProcessWifiConfig = wifiConfig,
                    wifiScanResult = null
                )

            // The metadata here has no scan result, so a Success is still saved but never reaches
            // connectivityLogger.
            connectToWifiNetwork(wifiConfig)
        }
    }

    /**
     * Removes the network from the system first, then from the local store.
     */
    override suspend fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        withContext(coroutineDispatcher) {
            WifiConfigurationUtilities.forgetWifiConfiguration(wifiManager, wifiConfiguration)
            wifiConfigurationStore.forgetWifiConfiguration(wifiConfiguration)
        }
    }

    /**
     * Consults only the local store, not the system's configured networks.
     */
    override fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration? {
        return wifiConfigurationStore.getWifiConfiguration(wifiSSID)
    }

    @SuppressLint("MissingPermission")
    override suspend fun refreshWifiScanResults() {
        withContext(coroutineDispatcher) {
            // Returns the system's most recent cached results and starts no scan. After
            // scanForWifiNetworks has succeeded, this picks up fresh data.
            val wifiResults = wifiManager.scanResults
            _wifiScanResultsFlow.value = transformScanResults(wifiResults)
        }
    }

    /**
     * Because Android has limits on the rate and frequency that WiFi scans can be initiated, we
     * retry starting the scan up to [retryLimit] times, waiting one second between attempts.
     */
    override suspend fun scanForWifiNetworks() {
        // first, kill any existing scan (i.e. pending startScan calls)
        updateScanJob(newJob = null)

        val retryLimit = 5
        val retryIntervalSeconds = 1

        // start a new scan
        logger.d("Initiating WiFi network scan")
        // Traced with retryLimit 5: if every start fails, retries reaches 6, the loop breaks and
        // the log reports 5 failed attempts. If the second start succeeds, retries is 2, but the
        // one-second delay still runs before the loop exits.
        val job = CoroutineScope(coroutineDispatcher).launch {
            var retries = 0
            var success = false
            while (!success) {
                retries++
                if (retries > retryLimit) break
                // asynchronous - returns immediately
                success = wifiManager.startScan()
                delay(retryIntervalSeconds.seconds)
            }
            // After logging, the job clears _scanJob itself so a finished job is not cancelled
            // later. This could also null out a newer job if the two race.
            if (success) logger.d(
                "Successfully started WiFi scan after $retries attempt(s)"
            ) else logger.d("Aborted WiFi scan after ${retries - 1} failed attempts")
            // if the scan has successfully started, or we've given up, stop the coroutine
            _scanJob.set(null)
        }
        // store reference to this latest request
        updateScanJob(newJob = job)
    }

    /**
     * Traced: Cafe at level 1, Cafe at level 3 and Bar at level 3. Sorting by ascending level puts
     * Cafe@3 after Cafe@1, and associateBy keeps the last entry per key, so Cafe@3 wins. Grouping
     * then gives level 3 with [Bar, Cafe]. The output runs from the lowest level to the highest,
     * alphabetical within each level.
     */
    override fun transformScanResults(scanResults: List<ScanResult>): List<WifiScanResult> {
        return scanResults
            // filter networks without a SSID
            .filter {
                // isNotBlank drops both empty and whitespace-only SSIDs.
                it.SSID.isNotBlank()
            }
            .map {
                // The quoted form matches how WifiConfiguration stores UTF-8 SSIDs, and it is also
                // the deduplication key below.
                val wifiSsid = WifiSSID(ssid = it.SSID.surroundInDoubleQuotes())

                val security = WifiSecurity.fromCapabilities(it.capabilities)

                val signalStrength = signalConvertor(it.level)

                WifiScanResult(
                    ssid = wifiSsid,
                    security = security,
                    signalStrength = signalStrength,
                    originalScanResult = it
                )
            }
            // sort primarily by signal strength
            .sortedBy {
                it.signalStrength.level
            }.associateBy {
                // remove duplicate SSIDs, preferring the stronger network (sorted above)
                it.ssid.value
            }.values.run {
                // sort networks of equal signal strength alphabetically by name
                this.groupBy { it.signalStrength.level }.run {
                    this.keys.sorted().flatMap { signalStrengthGrouping ->
                        this[signalStrengthGrouping]?.sortedBy { it.ssid.value } ?: emptyList()
                    }
                }
            }
    }

    /**
     * Writes only to the local store and leaves the system's configuration untouched.
     */
    override fun updateWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        wifiConfigurationStore.saveWifiConfiguration(wifiConfiguration)
    }

    /**
     * This method does NOT lookup the device's local wifi config store - it goes ahead
     * and tries to make the connection specified by the WifiConfiguration argument.
     */
    override suspend fun connectToWifiNetwork(wifiConfiguration: WifiConfiguration) {
        withContext(coroutineDispatcher) {
            // Resetting to None before connecting matters because a StateFlow drops equal values.
            // Without it, a second Success in a row would not be emitted, and the init collector
            // would neither save nor log it.
            _isWifiConnectionProcessing.value = true
            _wifiAuthenticationResult.value = WifiAuthenticationResult.None
            WifiConfigurationUtilities.connectToNetwork(wifiManager, wifiConfiguration)
        }
    }

    /**
     * [inProcessWifiConfig] This is the wifi config being connected to.
     * This gets stored locally upon successful connection to the network.
     *
     * [wifiScanResult] This is the WifiScanResult holding the original scan result
     * from Android's Wifi Manager. This is only available if the wifi scan
     * result was passed when connecting.
     */
    data class WifiConnectionAttemptMetadata(
        val inProcessWifiConfig: WifiConfiguration,
        val wifiScanResult: WifiScanResult? = null
    )
}
