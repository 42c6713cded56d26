/*
 * Stores Wi-Fi network configurations as JSON text keyed by SSID in a DataStore, which by default
 * is an encrypted SharedPreferences file, and rebuilds WifiConfiguration objects from those
 * entries. Saving, forgetting and clearing write to the data store first, then reread every entry
 * and push the full list into a state flow. That flow is created lazily from the stored entries on
 * first access. Each read parses the stored JSON again, and an entry that fails to parse reads as
 * absent. Static IP details are written only for STATIC configurations and are restored only when
 * all of them read back valid.
 */
package com.stripe.core.connectivity

import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.WifiConfiguration

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.stripe.jvmcore.dagger.ForApplication

import java.net.Inet4Address
import java.net.InetAddress

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONArray
import org.json.JSONObject

@Singleton
class WifiConfigurationStore(private val dataStore: DataStore) {

    /**
     * Injection uses this constructor, which backs the store with the encrypted preferences file;
     * the primary constructor accepts any DataStore implementation.
     */
    @Inject
    constructor(@ForApplication context: Context) : this(EncryptedPrefsDataStore(context))

    /**
     * String key-value storage behind the store; keys are SSID strings and values are serialized
     * configuration JSON.
     */
    interface DataStore {
        val allKeys: Set<String>

        fun getString(key: String, defaultString: String?): String?

        fun putString(key: String, value: String?)

        fun removeString(key: String)

        fun removeAllEntries()
    }

    /**
     * A [DataStore] implemented by an [EncryptedSharedPreferences] file.
     */
    class EncryptedPrefsDataStore(context: Context) : DataStore {
        private val masterKey: MasterKey =
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

        /**
         * Keys use deterministic AES256_SIV encryption, so the same SSID always finds the same
         * entry; values use AES256_GCM.
         */
        private val sharedPreferences: SharedPreferences =
            EncryptedSharedPreferences.create(
                context,
                SHARED_PREFERENCES_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        /**
         * getConfiguredNetworks treats every key returned here as an SSID.
         */
        override val allKeys: Set<String>
            get() = sharedPreferences.all.keys

        override fun getString(key: String, defaultString: String?): String? {
            return sharedPreferences.getString(key, defaultString)
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so the emit that follows a save already sees the new value.
         */
        override fun putString(key: String, value: String?) {
            with(sharedPreferences.edit()) {
                putString(key, value)
                apply()
            }
        }

        override fun removeString(key: String) {
            with(sharedPreferences.edit()) {
                remove(key)
                apply()
            }
        }

        override fun removeAllEntries() {
            with(sharedPreferences.edit()) {
                clear()
                apply()
            }
        }
    }

    /**
     * The first access loads every stored entry; after that the value changes only through
     * emitConfiguredNetworks.
     */
    private val _configuredNetworksFlow by lazy {
        MutableStateFlow(getConfiguredNetworks())
    }
    /**
     * Read-only view for collectors; each emission is the complete list, not a delta.
     */
    val configuredNetworksFlow by lazy {
        _configuredNetworksFlow.asSharedFlow()
    }

    private fun emitConfiguredNetworks() {
        _configuredNetworksFlow.value = getConfiguredNetworks()
    }

    /**
     * A missing entry, unparsable JSON or an absent DNS array all give an empty list rather than
     * null.
     */
    fun getDnsServers(wifiSSID: WifiSSID): List<Inet4Address> {
        return getDnsServers(getJSONObject(wifiSSID))
            ?: emptyList()
    }

    fun getGateway(wifiSSID: WifiSSID): InetAddress? {
        return getJSONObject(wifiSSID)?.let {
            getGateway(it)
        }
    }

    fun getIPAddress(wifiSSID: WifiSSID): Inet4Address? {
        return getJSONObject(wifiSSID)?.let {
            getIPAddress(it)
        }
    }

    /**
     * Returns null only when there is no parsable entry; an entry without a mask yields the mask
     * for prefix length 0.
     */
    fun getSubnetMask(wifiSSID: WifiSSID): InetAddress? {
        return getJSONObject(wifiSSID)?.let {
            getSubnetMask(it)
        }
    }

    /**
     * The raw SSID field is the key, while reads use WifiSSID.value, so both must be in the same
     * form for a lookup to find the entry.
     */
    fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        dataStore.removeString(wifiConfiguration.SSID)
        emitConfiguredNetworks()
    }

    /**
     * Overwrites any earlier entry for the same SSID.
     */
    fun saveWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        dataStore.putString(wifiConfiguration.SSID, toJSON(wifiConfiguration).toString())
        emitConfiguredNetworks()
    }

    fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration? {
        return getJSONObject(wifiSSID)?.let {
            fromJSON(wifiSSID, it)
        }
    }

    /**
     * Removes all stored configurations and emits the updated list.
     */
    fun removeAllEntries() {
        dataStore.removeAllEntries()
        emitConfiguredNetworks()
    }

    /**
     * Returns null only when the pre-shared key is null; all other fields fall back to defaults.
     */
    private fun fromJSON(ssid: WifiSSID, jsonObject: JSONObject): WifiConfiguration? {
        val psk = jsonObject.optString(PreSharedKey_JsonKey)
        if (psk == null) {
            return null
        }

        val hiddenSSID = jsonObject.optBoolean(HiddenNetwork_JsonKey, false)

        // The serialization version is read but not used yet
        jsonObject.optInt(SerializationVersion_JsonKey, CurrentSerializationVersion)
        val ipaddress = getIPAddress(jsonObject)
        val subnetMask = getSubnetMask(jsonObject)
        val gateway = getGateway(jsonObject)
        val dnsServers = getDnsServers(jsonObject)

        // Advanced info is applied only when the IP, mask, gateway and at least one DNS server are
        // present and setAdvancedInfo reports success. In every other case it is cleared. For
        // example, an entry saved as DHCP has no ip_address key, so ipaddress is null and the
        // advanced info is cleared.
        return WifiConfiguration().apply {
            SSID = ssid.value
            preSharedKey = psk
            this.hiddenSSID = hiddenSSID
            if (!(ipaddress != null &&
                    subnetMask != null &&
                    gateway != null &&
                    dnsServers.isNotEmpty() &&
                    WifiConfigurationUtilities.setAdvancedInfo(
                        this,
                        ipaddress,
                        subnetMask,
                        gateway,
                        dnsServers
                    ))
            ) {
                WifiConfigurationUtilities.clearAdvancedInfo(this)
            }
        }
    }

    /**
     * mapNotNull drops keys whose entries cannot be parsed or rebuilt, so the list can be shorter
     * than the key set.
     */
    private fun getConfiguredNetworks(): List<WifiConfiguration> {
        return dataStore.allKeys
            .mapNotNull {
                getWifiConfiguration(WifiSSID(it))
            }
    }

    /**
     * Malformed JSON yields null instead of throwing, so one corrupt entry does not break reads of
     * the others.
     */
    private fun getJSONObject(wifiSSID: WifiSSID): JSONObject? {
        return dataStore.getString(wifiSSID.value, null)?.let {
            runCatching { JSONObject(it) }.getOrNull()
        }
    }

    /**
     * The static config is read even for DHCP networks, which lets the subnet prefix be written
     * for every type.
     */
    private fun toJSON(wifiConfiguration: WifiConfiguration): JSONObject {
        val jsonObject = JSONObject()
        val staticIpConfig =
            WifiConfigurationUtilities.getCurrentStaticIpConfigurationOrEmpty(wifiConfiguration)
        val linkAddress = staticIpConfig.linkAddress

        jsonObject.apply {
            put(SerializationVersion_JsonKey, CurrentSerializationVersion)
            put(PreSharedKey_JsonKey, wifiConfiguration.preSharedKey)
            put(HiddenNetwork_JsonKey, wifiConfiguration.hiddenSSID)
            // The prefix length is stored as a number, for example 24, and 0 when there is no link
            // address.
            put(SubNetMask_JsonKey, linkAddress?.prefixLength ?: 0)

            // Configuration types other than DHCP and STATIC write no address, gateway or DNS
            // keys.
            when (WifiConfigurationUtilities.getConfigType(wifiConfiguration)) {
                WifiAdvancedConfig.DHCP -> {
                    // In org.json, putting null removes the key, so DHCP entries carry none of
                    // these fields.
                    put(IpAddress_JsonKey, null)
                    put(Gateway_JsonKey, null)
                    put(DnsServers_JsonKey, null)
                }
                WifiAdvancedConfig.STATIC -> {
                    put(IpAddress_JsonKey, linkAddress?.address?.hostAddress)
                    put(Gateway_JsonKey, staticIpConfig.gateway?.hostAddress)
                    put(
                        DnsServers_JsonKey,
                        JSONArray(
                            staticIpConfig.dnsServers.map {
                                it.hostAddress
                            }
                        )
                    )
                }
                else -> {}
            }
        }
        return jsonObject
    }

    /**
     * A blank or missing value, a lookup failure, or an address that ipv4orNull rejects all give
     * null.
     */
    private fun getGateway(jsonObject: JSONObject): Inet4Address? {
        return getStringFromJSON(jsonObject, Gateway_JsonKey)?.let {
            runCatching {
                WifiConfigurationUtilities.ipv4orNull(InetAddress.getByName(it))
            }.getOrNull()
        }
    }

    private fun getIPAddress(jsonObject: JSONObject): Inet4Address? {
        return getStringFromJSON(jsonObject, IpAddress_JsonKey)?.let {
            runCatching {
                WifiConfigurationUtilities.ipv4orNull(InetAddress.getByName(it))
            }.getOrNull()
        }
    }

    /**
     * A null object or a missing key falls back to prefix length 0 before it is converted to a
     * mask address.
     */
    private fun getSubnetMask(jsonObject: JSONObject?): Inet4Address {
        return SubnetMaskUtilities.prefixLengthToInetAddress(jsonObject?.optInt(SubNetMask_JsonKey) ?: 0)
    }

    /**
     * A missing or non-array value gives an empty list; each element is parsed on its own, and any
     * element that fails or is not IPv4 is skipped.
     */
    private fun getDnsServers(jsonObject: JSONObject?): List<Inet4Address> {
        val listDnsServer = mutableListOf<Inet4Address>()
        jsonObject?.runCatching {
            getJSONArray(DnsServers_JsonKey)
        }?.getOrNull()?.let {
            for (i in 0..it.length()) {
                runCatching {
                    WifiConfigurationUtilities.ipv4orNull(InetAddress.getByName(it.getString(i)))
                }.getOrNull()?.let {
                    listDnsServer.add(it)
                }
            }
        }
        return listDnsServer
    }

    companion object {
        /**
         * Changing this name points the store at a different file, so previously saved
         * configurations would no longer be read.
         */
        private const val SHARED_PREFERENCES_NAME = "wifi_config_store"

        // JSON keys of the stored configuration objects
        private const val SerializationVersion_JsonKey = "version"
        private const val HiddenNetwork_JsonKey = "hidden_key"
        private const val CurrentSerializationVersion = 0
        private const val PreSharedKey_JsonKey = "pre_shared_key"
        const val DnsServers_JsonKey = "dns_servers"
        const val IpAddress_JsonKey = "ip_address"
        const val SubNetMask_JsonKey = "subnet_mask"
        const val Gateway_JsonKey = "gateway"

        /**
         * optString returns an empty string for a missing key, and blank strings are treated as
         * absent here.
         */
        private fun getStringFromJSON(jsonObject: JSONObject?, key: String): String? {
            return jsonObject?.optString(key)?.takeIf {
                it.isNotBlank()
            }
        }
    }
}
