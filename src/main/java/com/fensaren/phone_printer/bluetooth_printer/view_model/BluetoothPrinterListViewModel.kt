/*
 * Backs a Compose printer list: loadPrinters fills an observable list with the shop's printers,
 * and a map keyed by serial tracks whether each printer is connected or still connecting.
 * refreshPrinterStates keeps that map in step with the list, and it runs after a load, from the
 * PrinterStates.sync callback, one second later, and on every ShopIdSource emission.
 * connectPrinter reports any failure to the UI through eventFlow. loadPrinters reads shopId, which
 * stays empty until observeShopId's coroutine has fetched the user info.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.receipt.BluetoothHelper
import app.receipt.PrinterConnectionManager

import app.common.LocaleHelper

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.PrinterStateModel

import dagger.hilt.android.lifecycle.HiltViewModel

import events.EventFlowHolder

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import app.printer2.PrinterTester
import app.printer2.ReceiptPrinter

@HiltViewModel
class BluetoothPrinterListViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository
) : ViewModel() {
    /**
     * Only the newest event, a type key plus a message, is held, so a new value replaces one the
     * UI has not read yet.
     */
    val eventFlow: MutableStateFlow<EventModel<String>?> = MutableStateFlow(null)
    var shopId: String = ""
    val printers = mutableStateListOf<PrinterEntity>()
    /**
     * New entries start as not connected and still connecting, and keep that state until a refresh
     * overwrites it.
     */
    private val printerStates: SnapshotStateMap<String, PrinterStateModel> = mutableStateMapOf()

    private fun refreshPrinterStates() {
        val printerSnList = printers.map { it.sn }
        // An explicit iterator lets entries be removed while the map is being walked.
        val iterator = printerStates.entries.iterator()
        while (iterator.hasNext()) {
            val (sn, _) = iterator.next()
            if (sn !in printerSnList) {
                iterator.remove()
            }
        }

        printers.forEach { printer ->
            val connected = PrinterConnectionManager.isConnected(printer.sn, printer.printer_brand)
            getOrCreatePrinterState(printer.sn).apply {
                connectSuccess.value = connected
                isConnecting.value = false
            }
        }
    }

    fun connectPrinter(printerEntity: PrinterEntity) {
        // 非通用蓝牙打印机
        if (printerEntity.printer_brand != "universal" || printerEntity.printer_type != "bluetooth") {
            // The empty callback means no state refresh follows this sync.
            viewModelScope.launch {
                ReceiptPrinter.dispatchAsync(listOf(printerEntity)) { }
            }
            return
        }

        if (!BluetoothHelper.hasBluetoothPermission()) {
            eventFlow.value = EventModel(
                "request_bluetooth_permission",
                StringUtils.getString(R.string.printer_authorize_bluetooth_tips)
            )
            return
        }

        if (!BluetoothHelper.refreshAdapter()) {
            eventFlow.value = EventModel("toast", StringUtils.getString(R.string.printer_turn_on_bluetooth))
            return
        }

        // A null or empty paired list stops here with a toast.
        if (BluetoothHelper.getBondedDevices().isNullOrEmpty()) {
            eventFlow.value = EventModel("toast", StringUtils.getString(R.string.printer_no_bluetooth_printer_found))
            return
        }

        // Connects only when a paired device's address equals the printer's sn. If nothing
        // matches, the method returns without sending any event.
        BluetoothHelper.getBondedDevices()?.find { it.address == printerEntity.sn }?.apply {
                PrinterConnectionManager.connectBluetooth(this, null)
            }
    }

    /**
     * For example, a first call with an unseen serial stores and returns a state with
     * connectSuccess false and isConnecting true.
     */
    fun getOrCreatePrinterState(sn: String) = printerStates.getOrPut(sn) {
        PrinterStateModel(sn, mutableStateOf(false), mutableStateOf(true))
    }

    fun observeShopId() {
        viewModelScope.launch {
            // Missing user info or a missing shop id leaves shopId empty.
            shopId = userRepository.getUser()?.user?.shopId ?: ""
            // This collection does not end by itself, so the coroutine lives until viewModelScope
            // is cancelled. Each emission refreshes states but does not reload the printers.
            EventFlowHolder.flow.collect {
                refreshPrinterStates()
            }
        }
    }

    fun savePrinterSettings(printerSn: String, printerEntity: PrinterEntity) {
        viewModelScope.launch {
            PrinterTester.printTestReceipt(LocaleHelper.currentLocale, printerSn, printerEntity)
        }
    }

    fun loadPrinters() {
        viewModelScope.launch {
            val printerList = printerRepository.findByShop(shopId)
            printers.clear()
            // The list is cleared before this check, so a null or empty result leaves no printers
            // and leaves the state map untouched.
            if (printerList.isNullOrEmpty()) return@launch
            printers.addAll(printerList)
            refreshPrinterStates()

            // The callback refreshes states again each time sync invokes it.
            ReceiptPrinter.dispatchAsync(printers) { refreshPrinterStates() }
            // 1 秒后再刷新一次状态
            delay(1000)
            refreshPrinterStates()
        }
    }
}
