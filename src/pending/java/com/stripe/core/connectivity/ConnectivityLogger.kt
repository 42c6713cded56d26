/*
 * Turns Wi-Fi and Ethernet connectivity changes into structured network-connectivity events. init
 * subscribes to four repository flows in the app scope. Each emission goes to a handler that
 * builds a proto Event, and then to logEvent, which attaches a Wi-Fi or Ethernet context read from
 * the repository at that moment. The only state shared between handlers is the last Wi-Fi
 * connection seen, which decides whether a Wi-Fi change is logged as a new connection or as a
 * property change. Wi-Fi connection attempts are logged separately, without any context attached.
 */
package com.stripe.core.connectivity

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import androidx.annotation.VisibleForTesting
import com.stripe.jvmcore.logging.StructuredEventLogger
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.EventData
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.Metadata
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.Context
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.EthernetContext
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.Event
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.NetworkConnected
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.NetworkConnectivityEvent
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.NetworkLost
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.NetworkProperties
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.NetworkPropertiesChanged
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiConnected
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiConnection as ProtoWifiConnection
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiConnectionAttempt
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiConnectivityChanged
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiContext
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiDisconnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * A class that logs connectivity events in a structured format.
 */
internal class ConnectivityLogger(
    private val connectivityRepository: ConnectivityRepository,
    private val wifiConnectConfigurationStore: WifiConfigurationStore,
    private val structuredEventLogger: StructuredEventLogger,
    private val appScope: CoroutineScope,
) {
    /**
     * Holds whatever the Wi-Fi flow emitted last, including Unknown and Disconnected. It is read
     * only to compare SSIDs in onWifiConnectionStatusChanged.
     */
    private var lastKnownWifiEvent: WifiConnection? = null

    /**
     * Every connectivity event except connection attempts goes through here. The context is built
     * for the given connectivity type, and the event is logged under this class's name.
     */
    private fun logEvent(event: Event, connectivityType: ConnectivityType) {
        val context = when (connectivityType) {
            // For Wi-Fi, the device MAC, router MAC and saved configuration are fetched fresh on
            // each call, so the context reflects the state at logging time, not at emission time.
            ConnectivityType.WIFI -> makeWifiContext(
                connectivityRepository.getWifiMacAddress(),
                connectivityRepository.getRouterMacAddress(),
                connectivityRepository.getConnectedWifiConfiguration()
            )
            ConnectivityType.ETHERNET -> makeEthernetContext()
        }

        structuredEventLogger.logStructuredEvent(
            EventData(
                network_connectivity_event = NetworkConnectivityEvent(
                    context = context,
                    event = event
                )
            ),
            ConnectivityLogger::class.java.name
        )
    }

    /**
     * Composes the appropriate wifi proto event and logs it.
     */
    private fun logWifiConnectionEvent(wifiConnection: WifiConnection) {
        // Unknown returns before toProto is reached, which keeps toProto's Unknown branch from
        // throwing on this path.
        val wifiEvent = when (wifiConnection) {
            is WifiConnection.Unknown -> return
            is WifiConnection.Disconnected -> Event(
                network_lost = NetworkLost()
            )
            is WifiConnection.Connected -> Event(
                network_connected = NetworkConnected(
                    wifi_connection = wifiConnection.toProto(wifiConnectConfigurationStore),
                )
            )
        }
        logEvent(wifiEvent, ConnectivityType.WIFI)
    }

    private fun logWifiConnectionPropertiesChangedEvent(wifiConnection: WifiConnection) {
        // The only caller reaches this when the new connection is Connected with a matching SSID,
        // so toProto never sees Unknown here.
        val wifiEvent = Event(
            wifi_connectivity_changed = WifiConnectivityChanged(
                wifi_connection = wifiConnection.toProto(wifiConnectConfigurationStore)
            )
        )
        logEvent(wifiEvent, ConnectivityType.WIFI)
    }

    private fun onEthernetConnectionStatusChanged(ethernetConnection: EthernetConnection) {
        // Mirrors the Wi-Fi status handler. Unknown is dropped, and a connection is logged with an
        // empty Ethernet connection message, since there are no Ethernet details to report.
        val ethernetEvent = when (ethernetConnection) {
            is EthernetConnection.Unknown -> return
            is EthernetConnection.Disconnected -> Event(
                network_lost = NetworkLost()
            )
            is EthernetConnection.Connected -> Event(
                network_connected = NetworkConnected(
                    ethernet_connection = com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.EthernetConnection()
                )
            )
        }

        logEvent(ethernetEvent, ConnectivityType.ETHERNET)
    }

    private fun onEthernetNetworkLinkPropertiesChanged(linkProperties: NetworkLinkProperties?) {
        onNetworkLinkPropertiesChanged(linkProperties, ConnectivityType.ETHERNET)
    }

    private fun onNetworkLinkPropertiesChanged(
        linkProperties: NetworkLinkProperties?,
        connectivityType: ConnectivityType
    ) {
        // A null value from the link-properties flow produces no event.
        if (linkProperties == null) return

        val linkProperties = Event(
            network_properties_changed = NetworkPropertiesChanged(
                network_props = linkProperties.toProto()
            )
        )
        logEvent(linkProperties, connectivityType)
    }

    /**
     * Example: the last event was Connected to "A". Connected to "A" again logs
     * wifi_connectivity_changed. Connected to "B" logs network_connected. Disconnected logs
     * network_lost. Because Unknown and Disconnected also replace the last event, a later
     * Connected to "A" after either of them has no SSID to match and logs network_connected.
     */
    private fun onWifiConnectionStatusChanged(wifiConnection: WifiConnection) {
        // If our SSID remains the same, we log a WifiConnectivityChanged event instead of a
        // connection event.
        val lastKnownSsid = (lastKnownWifiEvent as? WifiConnection.Connected)?.ssid?.value
        // Both sides must be Connected with a non-null SSID value for a match. Two nulls do not
        // count as a match.
        val ssidMatch =
            lastKnownSsid != null && lastKnownSsid == (wifiConnection as? WifiConnection.Connected)?.ssid?.value

        if (ssidMatch) {
            logWifiConnectionPropertiesChangedEvent(wifiConnection)
        } else {
            logWifiConnectionEvent(wifiConnection)
        }

        // Updated after logging, so the comparison always uses the event before this one.
        lastKnownWifiEvent = wifiConnection
    }

    private fun onWifiNetworkLinkPropertiesChanged(linkProperties: NetworkLinkProperties?) {
        onNetworkLinkPropertiesChanged(linkProperties, ConnectivityType.WIFI)
    }

    /**
     * Starts listeners for the Wifi and Ethernet related events and passes them to the relevant
     * callbacks for logging.
     *
     * Note that Unknowns are passed on as well and filtered at the callback level.
     */
    fun init() {
        // Each flow is collected in its own coroutine in appScope, so the four streams are handled
        // independently and stop when that scope is cancelled. Each call to init launches four
        // more collectors, so every event would be logged once per call.
        connectivityRepository.getWifiConnectionFlow()
            .onEach { onWifiConnectionStatusChanged(it) }
            .launchIn(appScope)

        connectivityRepository.getNetworkLinkPropertiesFlow(ConnectivityType.WIFI)
            .onEach { onWifiNetworkLinkPropertiesChanged(it) }
            .launchIn(appScope)

        connectivityRepository.getEthernetConnectionFlow()
            .onEach { onEthernetConnectionStatusChanged(it) }
            .launchIn(appScope)

        connectivityRepository.getNetworkLinkPropertiesFlow(ConnectivityType.ETHERNET)
            .onEach { onEthernetNetworkLinkPropertiesChanged(it) }
            .launchIn(appScope)
    }

    /**
     * Registers a WiFi connection event attempt for logging.
     */
    fun logWifiConnectionEventAttempt(scanResult: ScanResult, result: WifiAuthenticationResult) {
        // Nothing to log without an authentication result.
        if (result == WifiAuthenticationResult.None) return

        // Unlike logEvent, no context is passed to NetworkConnectivityEvent here. The SSID, BSSID
        // and capabilities come straight from the scan result, and the status is the result's enum
        // name.
        structuredEventLogger.logStructuredEvent(
            EventData(
                network_connectivity_event = NetworkConnectivityEvent(
                    event = Event(
                        wifi_connection_attempt = WifiConnectionAttempt(
                            ssid = scanResult.SSID,
                            bssid = scanResult.BSSID,
                            capabilities = scanResult.capabilities,
                            status = result.name,
                        )
                    )
                )
            ),
            ConnectivityLogger::class.java.name,
            if (result == WifiAuthenticationResult.Success) {
                // Only Success is logged at INFO. Every other non-None result is logged at ERROR.
                Metadata.Level.INFO
            } else {
                Metadata.Level.ERROR
            }
        )
    }

    companion object {
        /**
         * Creates an Ethernet context.
         */
        @VisibleForTesting
        internal fun makeEthernetContext(): Context {
            return Context(
                ethernet_context = EthernetContext()
            )
        }

        /**
         * Create a wifi context.
         */
        @VisibleForTesting
        internal fun makeWifiContext(
            wifiMacAddress: String,
            routerMacAddress: String,
            wifiConfiguration: WifiConfiguration?
        ): Context {
            // When the configuration is null, each of the five lists is empty, so the context
            // still carries both MAC addresses.
            return Context(
                wifi_context = WifiContext(
                    device_mac_address = wifiMacAddress,
                    router_mac_address = routerMacAddress,
                    supported_keys = wifiConfiguration?.let { WifiConfigurationUtilities.getSupportedKeys(it) }.orEmpty(),
                    supported_protocols = wifiConfiguration?.let { WifiConfigurationUtilities.getSupportedProtocols(it) }.orEmpty(),
                    auth_algorithms = wifiConfiguration?.let { WifiConfigurationUtilities.getAuthAlgorithms(it) }.orEmpty(),
                    pairwise_ciphers = wifiConfiguration?.let { WifiConfigurationUtilities.getPairwiseCiphers(it) }.orEmpty(),
                    group_ciphers = wifiConfiguration?.let { WifiConfigurationUtilities.getGroupCiphers(it) }.orEmpty(),
                )
            )
        }
    }
}

/**
 * Builds the Wi-Fi connection message used by both the connected and connectivity-changed events.
 * Connected gets per-SSID network details from the store, Disconnected becomes an empty
 * disconnected message, and Unknown throws.
 */
@VisibleForTesting
internal fun WifiConnection.toProto(wifiConnectConfigurationStore: WifiConfigurationStore) = when (this) {
    is WifiConnection.Connected -> {
        // Each address lookup is keyed by SSID. A missing address, or one with no host address,
        // becomes an empty string.
        val ipAddress = wifiConnectConfigurationStore.getIPAddress(ssid)?.hostAddress.orEmpty()
        val subnetMask = wifiConnectConfigurationStore.getSubnetMask(ssid)?.hostAddress.orEmpty()
        val gateway = wifiConnectConfigurationStore.getGateway(ssid)?.hostAddress.orEmpty()
        // UNSUPPORTED security is reported as an empty string. Any other value is reported by its
        // enum name.
        val wifiSecurity =
            if (wifiSecurity == WifiSecurity.UNSUPPORTED) "" else wifiSecurity.name
        // DNS servers are flattened into one comma-separated string. For example, two entries "a"
        // and "b" give "a,b", and none gives an empty string.
        val dnsServers =
            wifiConnectConfigurationStore.getDnsServers(ssid).joinToString(separator = ",")
        ProtoWifiConnection(
            wifi_connected = WifiConnected(
                ssid = ssid.value,
                signal_level = signalLevel,
                num_signal_levels = numSignalLevels,
                frequency_mhz = frequency,
                wifi_security = wifiSecurity,
                ip_address = ipAddress ?: "",
                subnet_mask = subnetMask ?: "",
                gateway = gateway ?: "",
                dns_servers = dnsServers
            )
        )
    }
    WifiConnection.Disconnected -> {
        ProtoWifiConnection(
            wifi_disconnected = WifiDisconnected()
        )
    }
    // The handlers in this file filter Unknown before reaching here, so this throw only fires if a
    // new caller skips that filter.
    WifiConnection.Unknown -> {
        // As this should be filtered from the logs, inform the developer
        // if it's not.
        throw IllegalStateException("Should be filtered out.")
    }
}

/**
 * Null fields become empty strings. A DNS server without a host address stays in the list as an
 * empty string, so the list keeps the same length as dnsServers.
 */
@VisibleForTesting
internal fun NetworkLinkProperties.toProto() =
    NetworkProperties(
        ip_address = ipAddress ?: "",
        dns_servers = dnsServers.map { it.hostAddress ?: "" },
        subnet_mask = subnetMask?.hostAddress ?: "",
        gateway = gateway?.hostAddress ?: "",
    )
