/*
 * Hosts the Bluetooth printer management screen in Compose and connects its two view models to
 * Android permission requests and toasts. On creation it starts observing the shop id and sets up
 * auto-print before showing the content, then starts two collectors that run while the activity is
 * at least CREATED. The printer list reloads on every resume and again once both Bluetooth
 * permissions are granted. The list view model can also ask for permissions through an event,
 * which goes through the same launcher and result handler.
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
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 蓝牙打印机管理
 */
@AndroidEntryPoint
class BluetoothPrinterActivity : Hilt_BluetoothPrinterActivity() {
    val printerListViewModel by viewModels<BluetoothPrinterListViewModel>()
    val autoPrintViewModel by viewModels<BluetoothPrinterAutoPrintViewModel>()
    /**
     * This is registered as a field initializer, so it exists before the activity starts, as the
     * result API requires.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onPermissionResult(it)
    }

    /**
     * 请求蓝牙权限
     */
    private fun requestBluetoothPermission() {
        // The request is only made on Android S and above when permission is missing; in every
        // other case nothing happens.
        if (!BluetoothHelper.hasBluetoothPermission() && BluetoothHelper.isAndroidS()) {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            )
        }
    }

    /**
     * 权限回调
     */
    private fun onPermissionResult(result: Map<String, Boolean>) {
        // A missing key counts as denied, so an empty result map from a dismissed dialog leads to
        // the toast.
        val connectPermission = result.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false)
        val scanPermission = result.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false)
        if (connectPermission && scanPermission) {
            printerListViewModel.loadPrinters()
        } else {
            ToastUtils.showLong(R.string.printer_authorize_bluetooth_tips)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        printerListViewModel.observeShopId()
        autoPrintViewModel.initialize()
        setComposeContent(
            content = BluetoothPrinterScreen.getContent()
        )
        collectEvents()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the list refreshes each time the activity returns to the
        // foreground.
        printerListViewModel.loadPrinters()
    }

    /**
     * 监听自动打印与打印机列表的事件
     */
    fun collectEvents() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Only the "save_success" event shows a toast; a null state or any other event is
                // ignored.
                autoPrintViewModel.stateFlow.collect { model ->
                    if (model?.event == "save_success") {
                        ToastUtils.showLong(R.string.printer_save_success)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // This check runs once at the start of each collection, so the prompt can appear
                // before any list event arrives.
                requestBluetoothPermission()
                printerListViewModel.eventFlow.collect { model ->
                    if (model != null) {
                        val event = model.event
                        if (event == "request_bluetooth_permission") {
                            requestBluetoothPermission()
                            // The event data must be a String or null, because any other type
                            // makes this cast throw.
                            ToastUtils.showLong(model.data as String?)
                        } else if (event == "toast") {
                            ToastUtils.showLong(model.data as String?)
                        }
                    }
                }
            }
        }
    }
}
