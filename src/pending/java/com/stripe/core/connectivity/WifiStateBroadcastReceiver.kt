/*
 * Turns Wi-Fi supplicant-state broadcasts into one WifiAuthenticationResult for a connection
 * attempt, using two flows that the caller owns. onReceive reads the new state from the intent,
 * passes it to onSupplicantState and restarts a timeout. onSupplicantState keeps a history of
 * intermediate states and decides the outcome from the latest state and the one before it. Either
 * a final state or the timeout ends the attempt by clearing the history and setting isProcessing
 * to false, so the caller should set isProcessing to true before the broadcasts arrive.
 */
package com.stripe.core.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper

import androidx.core.content.IntentCompat

import com.stripe.jvmcore.logging.terminal.log.Log

import kotlinx.coroutines.flow.MutableStateFlow

internal class WifiStateBroadcastReceiver(
    private val isProcessing: MutableStateFlow<Boolean>,
    private val authResult: MutableStateFlow<WifiAuthenticationResult>,
    private val logger: Log,
) : BroadcastReceiver() {

    /**
     * History of non-final states in arrival order; DISCONNECTED and COMPLETED are never added,
     * and the list is cleared when an attempt ends.
     */
    private val supplicantStates = mutableListOf<SupplicantState>()
    private val handler = Handler(Looper.getMainLooper())

    override fun onReceive(context: Context, intent: Intent) {
        IntentCompat.getParcelableExtra(intent, WifiManager.EXTRA_NEW_STATE, SupplicantState::class.java)?.let {
            onSupplicantState(it)
            // Drops any pending timeout so each broadcast restarts the 7500 ms window; for states
            // at 0 ms and 3000 ms, the timeout runs at 10500 ms.
            handler.removeCallbacksAndMessages(null)
            // Report an unknown error if no final state arrives before the timeout
            handler.postDelayed({
                // The compare-and-set lets the timeout act only while an attempt is still open, so
                // it cannot overwrite a result already set by a final state.
                if (isProcessing.compareAndSet(expect = true, update = false)) {
                    supplicantStates.clear()
                    authResult.value = WifiAuthenticationResult.UnknownError
                }
            }, TIMEOUT_MILLIS)
        }
    }

    internal fun onSupplicantState(supplicantState: SupplicantState) {
        logger.d("New Wifi Supplicant State: $supplicantState")
        var completeOperation = false
        when (supplicantState) {
            // DISCONNECTED is judged by the last recorded state: SCANNING gives InvalidSsid and
            // FOUR_WAY_HANDSHAKE gives InvalidPassword. Any other last state, or an empty history,
            // leaves the attempt open and records nothing.
            SupplicantState.DISCONNECTED -> supplicantStates.lastOrNull()?.let {
                when (it) {
                    SupplicantState.SCANNING -> {
                        completeOperation = true
                        authResult.value = WifiAuthenticationResult.InvalidSsid
                    }

                    SupplicantState.FOUR_WAY_HANDSHAKE ->
                        WifiAuthenticationResult.InvalidPassword.also {
                            completeOperation = true
                            authResult.value = it
                        }

                    else -> null
                }
            }

            SupplicantState.COMPLETED ->
                WifiAuthenticationResult.Success.also {
                    completeOperation = true
                    authResult.value = it
                }

            else -> supplicantStates.add(supplicantState)
        }

        if (completeOperation) {
            supplicantStates.clear()
            isProcessing.value = false
        }
    }

    companion object {
        private const val TIMEOUT_MILLIS = 7500L
    }
}
