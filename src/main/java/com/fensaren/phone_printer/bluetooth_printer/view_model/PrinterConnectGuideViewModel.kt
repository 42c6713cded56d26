/*
 * Decides whether a printer connection guide screen may close. For the "bluetooth" printer type,
 * it checks permission, then whether the adapter is on, then whether any devices are paired. The
 * first check that fails posts a keyed event with a localized message instead of finishing the
 * activity. Any other type finishes at once.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_printer.R

import app.receipt.BluetoothHelper

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class PrinterConnectGuideViewModel @Inject constructor() : ViewModel() {
    /**
     * Starts null and keeps only the latest event for collectors.
     */
    val events = MutableStateFlow<EventModel<String>?>(null)

    /**
     * Null, the empty default or any other string skips every Bluetooth check.
     */
    var printerType: String? = ""

    fun checkAndFinish(activity: Activity) {
        if (printerType == "bluetooth") {
            // 检查蓝牙权限
            if (!BluetoothHelper.hasBluetoothPermission()) {
                events.value = EventModel("request_bluetooth_permission", StringUtils.getString(R.string.printer_authorize_bluetooth_tips))
                // Each early return means one call posts at most one event.
                return
            }
            // 检查蓝牙开关
            if (!BluetoothHelper.refreshAdapter()) {
                events.value = EventModel("toast", StringUtils.getString(R.string.printer_turn_on_bluetooth))
                return
            }
            // 检测是否有已配对设备
            val bonded = BluetoothHelper.getBondedDevices()
            if (bonded.isNullOrEmpty()) {
                events.value = EventModel("toast", StringUtils.getString(R.string.printer_no_bluetooth_printer_found))
                return
            }
        }
        activity.finish()
    }
}
