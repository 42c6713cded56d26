/*
 * Drives a kiosk hardware self-test screen by relaying string events from the view model to
 * Android permission and Bluetooth requests. The activity collects the view model's events flow
 * and requests Bluetooth or location permission with fixed request codes, and
 * onRequestPermissionsResult turns the answers into view-model results. The payment check runs as
 * a chain: Bluetooth permission first, then location permission, then runPaymentCheck once
 * location services are on. Network state is set once at start and then updated by callbacks, each
 * followed by updateMessage.
 */
package com.fensaren.phone_app.hardware_self_test.activity

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import display.DisplayMetricsHelper
import permission.PermissionHelper
import app.stripe.TerminalManager
import com.fensaren.phone_app.R
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel
import com.fensaren.project_common.net.NetworkStateManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kiosk.theme.KioskThemeManager
import selftest.hardwareSelfTestPage

@AndroidEntryPoint
class HardwareSelfTestActivity : Hilt_HardwareSelfTestActivity() {

    override fun isBackPressAllowed() = false

    val viewModel: HardwareSelfTestViewModel by viewModels()
    val permissionHelper = PermissionHelper()

    lateinit var networkStateManager: NetworkStateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Display metrics are stored before setContent, so they are in place ahead of the first
        // composition.
        DisplayMetricsHelper.setDisplayMetrics(resources.displayMetrics)
        setContent {
            hardwareSelfTestPage()
        }
        launchCollectors()
        // Collectors are launched before the view model starts observing the lifecycle, so the
        // events collector is already running when lifecycle callbacks reach the view model.
        lifecycle.addObserver(viewModel)

        setupNetworkState()
    }

    override fun onDestroy() {
        super.onDestroy()
        TerminalManager.cancelDiscovery()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A cancelled request gives an empty grantResults and counts as denied, and a request for
        // several permissions passes only if every one is granted.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when (requestCode) {
            // Bluetooth permission asked for by the payment check
            6291456 -> {
                if (granted) {
                    viewModel.setRomResult(true)
                    // Re-emitting the payment event runs the collector branch again, which now
                    // finds the Bluetooth permission and moves on to the location request,
                    // 6291457.
                    lifecycleScope.launch { viewModel.events.emit("stripe_request_permission") }
                } else {
                    viewModel.setRomResult(false, getString(R.string.kiosk_bluetooth_permission_denied))
                    // A denial also fails the payment result with an empty message, which ends the
                    // payment chain.
                    viewModel.setPaymentResult(false, "")
                }
            }
            // Location permission asked for by the payment check
            6291457 -> {
                if (granted) {
                    viewModel.setRamResult(true)
                    // The permission alone is not enough: location services must also be on, or
                    // payment fails with the provider tip.
                    if (TerminalManager.isLocationEnabled(this)) {
                        lifecycleScope.launch {
                            viewModel.runPaymentCheck(KioskThemeManager.setting?.payment_setting, true)
                        }
                    } else {
                        viewModel.setPaymentResult(false, getString(R.string.kiosk_stripe_location_provider_limit_tips))
                    }
                } else {
                    viewModel.setRamResult(false, getString(R.string.kiosk_location_permission_denied))
                    viewModel.setPaymentResult(false, "")
                }
            }
            // Bluetooth permission asked for on its own
            6291458 -> {
                // Unlike the payment codes, the standalone codes only set the single result and
                // leave the payment result unchanged.
                viewModel.setRomResult(granted, if (granted) "" else getString(R.string.kiosk_bluetooth_permission_denied))
            }
            // Location permission asked for on its own
            6291459 -> {
                viewModel.setRamResult(granted, if (granted) "" else getString(R.string.kiosk_location_permission_denied))
            }
        }
    }

    fun launchCollectors() {
        lifecycleScope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    "start_hardware_self_test" -> { viewModel.runSelfTestFlow(this@HardwareSelfTestActivity, KioskThemeManager.setting) }
                    "stripe_request_permission" -> {
                        // The checks run in order: terminal availability first, then whether the
                        // Bluetooth adapter is on, then the permissions.
                        if (!TerminalManager.isAvailable()) {
                            viewModel.setPaymentResult(false, getString(R.string.kiosk_stripe_version_limit_tips))
                        } else if (permissionHelper.isBluetoothEnabled()) {
                            if (permissionHelper.hasBluetoothPermission()) {
                                permissionHelper.requestLocationPermission(this@HardwareSelfTestActivity, 6291457)
                            } else {
                                permissionHelper.requestBluetoothPermission(this@HardwareSelfTestActivity, 6291456)
                            }
                        } else {
                            // A separate coroutine keeps the 2000 ms delay from pausing the events
                            // collector, and the tip is shown before the enable request appears.
                            lifecycleScope.launch {
                                viewModel.setPaymentResult(false, getString(R.string.kiosk_bluetooth_open_tips))
                                delay(2000)
                                permissionHelper.requestEnableBluetooth(this@HardwareSelfTestActivity)
                            }
                        }
                    }
                    "request_permission_location" -> permissionHelper.requestLocationPermission(this@HardwareSelfTestActivity, 6291459)
                    "request_permission_bluetooth" -> {
                        // If the permission is already held, no request is made, so
                        // onRequestPermissionsResult is not called for 6291458.
                        if (permissionHelper.hasBluetoothPermission()) viewModel.setRomResult(true)
                        else permissionHelper.requestBluetoothPermission(this@HardwareSelfTestActivity, 6291458)
                    }
                }
            }
        }
        lifecycleScope.launch {
            // Each emission of settingFlow reloads the printer list while the activity is at least
            // CREATED.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                KioskThemeManager.settingFlow.collect {
                    viewModel.loadPrinterList()
                }
            }
        }
    }

    fun setupNetworkState() {
        networkStateManager = NetworkStateManager(this)
        // The value is set from isNetworkValidated before the callbacks are registered, so the
        // message is correct before any callback fires.
        viewModel.networkAvailable.value = networkStateManager.isNetworkValidated()
        viewModel.updateMessage()
        // The first callback marks the network as available and the second marks it as
        // unavailable, and each one refreshes the message.
        networkStateManager.register(this, {
            viewModel.networkAvailable.value = true
            viewModel.updateMessage()
        }, {
            viewModel.networkAvailable.value = false
            viewModel.updateMessage()
        })
    }
}
