package com.stripe.core.connectivity

import androidx.annotation.VisibleForTesting

import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.NetworkProperties
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiConnected
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiConnection as ProtoWifiConnection
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.network_connectivity.WifiDisconnected

@VisibleForTesting
internal fun WifiConnection.toProto(wifiConnectConfigurationStore: WifiConfigurationStore) = when (this) {
    is WifiConnection.Connected -> {
        // A missing stored address for this ssid becomes an empty string rather than null.
        val ipAddress = wifiConnectConfigurationStore.getIPAddress(ssid)?.hostName.orEmpty()
        val subnetMask = wifiConnectConfigurationStore.getSubnetMask(ssid)?.hostName.orEmpty()
        val gateway = wifiConnectConfigurationStore.getGateway(ssid)?.hostName.orEmpty()
        // UNSUPPORTED is logged as an empty string, so only known security types appear by name.
        val wifiSecurity =
            if (wifiSecurity == WifiSecurity.UNSUPPORTED) "" else wifiSecurity.name
        // Servers are joined with commas; an empty list gives an empty string.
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
    WifiConnection.Unknown -> {
        // As this should be filtered from the logs, inform the developer
        // if it's not.
        throw IllegalStateException("Should be filtered out.")
    }
}

@VisibleForTesting
internal fun NetworkLinkProperties.toProto() =
    NetworkProperties(
        ip_address = ipAddress ?: "",
        dns_servers = dnsServers.map { it.hostAddress ?: "" },
        subnet_mask = subnetMask?.hostAddress ?: "",
        gateway = gateway?.hostAddress ?: "",
    )
