/*
 * Shows a three-step printer connection guide, choosing Bluetooth or LAN step texts and images by
 * `printerType`. For Bluetooth printers it also requests the runtime scan and connect permissions
 * and reacts to events from the view model. Those events arrive through `viewModel.events`, and
 * permission results come back through `permissionLauncher` to `onPermissionsResult`. `onCreate`
 * reads `printerType` first to build the UI and only afterwards passes it to the view model.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity

import android.Manifest
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.receipt.BluetoothHelper
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.ui.page.PrinterGuideSteps
import com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PrinterConnectGuideActivity(printerType: String = "") : Hilt_PrinterConnectGuideActivity() {
    /**
     * Starts as the constructor value, which defaults to an empty string; router injection under
     * the key "printer_type" can overwrite it.
     */
    @Autowired(name = "printer_type")
    var printerType = printerType

    private val viewModel by viewModels<PrinterConnectGuideViewModel>()

    private fun observeEvents() {
        lifecycleScope.launch {
            // The block runs while the activity is at least CREATED and is cancelled when it is
            // destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Prompts once on entry, before any event arrives, so the user is asked as soon as
                // the Bluetooth guide opens.
                requestBluetoothPermissions()

                // `collect` suspends for the life of the block; null events are skipped and any
                // event name other than the two below is ignored.
                viewModel.events.collect { pair ->
                    pair?.let {
                        when(it.event)  {
                            "request_bluetooth_permission" -> {
                                requestBluetoothPermissions()
                                // The event data is shown as a toast right after the permission
                                // prompt is launched.
                                ToastUtils.showLong(it.data)
                            }
                            "toast" -> {
                                ToastUtils.showLong(it.data)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * It is registered in a property initializer, during construction, because
     * `registerForActivityResult` must be called before the activity reaches STARTED.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            onPermissionsResult(this, permissions)
        }

    // Runtime Bluetooth permissions are only requested from Android S on.
    private fun requestBluetoothPermissions() {
        // The request is made only if the permission is missing and the device runs S or later;
        // otherwise nothing happens.
        if (!BluetoothHelper.hasBluetoothPermission()
            && BluetoothHelper.isAndroidS()) {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setComposeContent {
            // Any value other than exactly "bluetooth", including the empty default, selects the
            // LAN steps; both variants share the first step.
            if (printerType == "bluetooth") {
                // Texts and images are matched by position, so the two lists must keep the same
                // order and length.
                PrinterGuideSteps(
                    listOf(
                        R.string.printer_printer_guide_step_1,
                        R.string.printer_printer_guide_step_2,
                        R.string.printer_printer_guide_step_3
                    ),
                    listOf(
                        R.drawable.ic_connect_guide_1,
                        R.drawable.ic_connect_guide_2,
                        R.drawable.ic_connect_guide_3
                    )
                )
            } else {
                PrinterGuideSteps(
                    listOf(
                        R.string.printer_printer_guide_step_1,
                        R.string.printer_lan_printer_guide_step_2,
                        R.string.printer_lan_printer_guide_step_3,
                    ),
                    listOf(
                        R.drawable.ic_connect_guide_1,
                        R.drawable.ic_lan_connect_guide_2,
                        R.drawable.ic_lan_connect_guide_3
                    )
                )
            }
        }

        // Only the Bluetooth guide collects events, so the LAN guide never requests permissions.
        if (printerType == "bluetooth") {
            observeEvents()
        }
        viewModel.printerType = printerType
    }

    companion object {
        /**
         * The activity is passed in explicitly because the companion has no instance of its own
         * for `getString`.
         */
        private fun onPermissionsResult(activity: PrinterConnectGuideActivity, permissions: Map<String, Boolean>) {
            // A permission absent from the result map, for example when the request is cancelled,
            // counts as denied.
            val bluetoothConnectGranted = permissions.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false)
            val bluetoothScanGranted = permissions.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false)

            // Both permissions must be granted; if either is missing, a single hint toast is
            // shown.
            if (bluetoothConnectGranted && bluetoothScanGranted) {
                return
            } else {
                ToastUtils.showLong(activity.getString(R.string.printer_authorize_bluetooth_tips))
            }
        }
    }
}
