/*
 * Watches the device's default network and turns connectivity changes into two callbacks, one when
 * a validated network appears and one when it is lost. register stores the callbacks and
 * subscribes networkCallback with the ConnectivityManager, after which the system drives every
 * event. The first capabilities event is dropped through the shared awaitingFirstEvent flag, and
 * lastNetworkId stops repeat notices for the same network. isNetworkValidated answers the same
 * question on demand for the active network.
 */
package com.fensaren.project_common.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkStateManager(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback: ConnectivityManager.NetworkCallback = object :
        ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            // awaitingFirstEvent is shared with the broadcast receiver, so whichever handler runs
            // first uses up the skip.
            if (awaitingFirstEvent) {  //app启动后接收到的第一个onCapabilitiesChanged时会先执行，跳过
                awaitingFirstEvent = false
                return
            }
            val isNowValid =
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

            // Example: repeated capability updates for network X fire onAvailable once, and a
            // change to network Y fires it again once Y is validated.
            if (lastNetworkId != network.toString() && isNowValid) {
                lastNetworkId = network.toString()
                onAvailable?.invoke()
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            onLost?.invoke()
        }
    }


    private val networkBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (awaitingFirstEvent) {  // 跳过首个事件
                awaitingFirstEvent = false
                return
            }
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo?.isConnected == true) {
                onAvailable?.invoke()
            } else {
                onLost?.invoke()
            }
        }
    }

    fun isNetworkValidated(): Boolean {
        // With no active network this returns false; otherwise both INTERNET and VALIDATED must be
        // set, the same test onCapabilitiesChanged uses.
        if (connectivityManager.activeNetwork == null) return false
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private var onAvailable: (() -> Unit)? = null
    private var onLost: (() -> Unit)? = null

    /**
     * Starts true so the first event after construction is ignored; nothing sets it back to true.
     */
    private var awaitingFirstEvent = true

    /**
     * Empty until the first validated network is reported, so any real network id differs from it
     * at first.
     */
    private var lastNetworkId: String = ""

    /**
     * Either callback may be null, and then its events are ignored; calling this again replaces
     * both callbacks.
     */
    fun register(context: Context, onAvailable: (() -> Unit)?, onLost: (() -> Unit)?) {
        this.onAvailable = onAvailable
        this.onLost = onLost
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

}
