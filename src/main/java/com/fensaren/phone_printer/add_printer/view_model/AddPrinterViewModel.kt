/*
 * Backs a Compose screen for adding or editing a printer. It holds the brand, connection type,
 * selected device, IP octets, print width and dpi, and the order and kitchen receipt lists as
 * observable state. loadPrinter must run first: it resolves shopId, chooses edit mode from the id
 * and, when editing, fills every field from the repository through fetchPrinter. checkDuplicate
 * then checks the device identifier built by currentSn and hands off to savePrinter, which turns
 * the state into a PrinterEntity and stores it. Outcomes reach the UI through eventFlow, and
 * savePrinter and updatePrinter also emit on KioskThemeManager.settingFlow.
 */
package com.fensaren.phone_printer.add_printer.view_model

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.hardware.usb.UsbDevice
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.receipt.BluetoothHelper
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.export_db.entity.ext.getUsbPrinterVidPid
import com.fensaren.hardware.usb_printer.CommonUsbPrinter
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.common.LocaleHelper
import app.printer2.PrinterTester
import app.printer2.ReceiptPrinter
import user.session.UserSession
import kiosk.theme.KioskThemeManager

@HiltViewModel
class AddPrinterViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository
) : ViewModel() {
    /**
     * Starts as null. Shown code sets it to a "toast" event carrying the already-exists message,
     * or to a "save_success" event whose payload is the success hint.
     */
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)

    // save printer part
    // 保存当前添加的打印机
    val printerName: MutableState<String> = mutableStateOf("")
    val selectedBluetoothDevice: MutableState<BluetoothDevice?> = mutableStateOf(null)

    // 选中的正在编辑的打印机
    var editingPrinter: PrinterEntity? = null
        /**
         * Set only by fetchPrinter, so it stays null in add mode and also when the id matches no
         * row. printTest does nothing while it is null.
         */
        private set

    // order
    private val orderReceipts = mutableStateListOf<OrderReceiptModel>()
    val orderSettingEnabled = mutableStateOf(false)

    // kitchen
    private val kitchenReceipts = mutableStateListOf<ElreNorModel>()
    val kitchenSettingEnabled = mutableStateOf(false)

    private var shopId = ""
    /**
     * -1 marks add mode and is set from a null id in loadPrinter. updatePrinter uses it to delete
     * a non-universal printer by id.
     */
    private var currentPrinterId = -1
    private val editMode = mutableStateOf(false)   // 列表打开 false ，编辑打开 true
    val showDialog = mutableStateOf(false)
    val printWidth = mutableStateOf(0)
    /**
     * Only "universal" derives sn and name from the chosen device; any other brand uses this brand
     * string as both sn and device name.
     */
    val printerBrand = mutableStateOf("universal")
    /**
     * currentSn, currentName and fetchPrinter compare this against "lan", "usb" and "bluetooth";
     * any other value yields an empty sn.
     */
    val printerType = mutableStateOf("usb")

    val printerMode = mutableStateOf("text")

    val ipOctet1 = mutableStateOf("")
    val ipOctet2 = mutableStateOf("")
    val ipOctet3 = mutableStateOf("")
    val ipOctet4 = mutableStateOf("")

    val isBusy = mutableStateOf(false)
    val isScanning = mutableStateOf(false)

    val usbDevices = mutableStateListOf<UsbDevice>()
    var selectedUsbDevice = mutableStateOf<UsbDevice?>(null)
        private set

    /**
     * Created on first use, which is refreshUsbDevices or the usb branch of fetchPrinter.
     */
    private val usbPrinter by lazy { CommonUsbPrinter() }

    var printerCommandMode = mutableStateOf("text")
        private set
    private var printerFeedLines = mutableStateOf(0)

    private val dpiOptions = listOf("180dpi", "203dpi", "300dpi")
    /**
     * "180dpi" is also the fallback fetchPrinter uses when the stored resolution is null.
     */
    val selectedDpi = mutableStateOf("180dpi")

    val showDpiPicker = mutableStateOf(false)
    val printWidthManual = mutableStateOf(false)
    val showLanIpTipsDialog = mutableStateOf(false)
    val showPrinterModeDialog = mutableStateOf(false)
    /**
     * Stored as manuallyWidth through toInt, which truncates, so 384.7 is saved as 384.
     */
    val defaultPrintWidth = mutableStateOf(384f)
    /**
     * read ip
     */
    fun lanAddress(): String {
        // The four octet fields are joined with dots exactly as typed; nothing is trimmed first.
        val builder = StringBuffer().apply {
            append(ipOctet1.value)
            append(".")
            append(ipOctet2.value)
            append(".")
            append(ipOctet3.value)
            append(".")
            append(ipOctet4.value)
        }
        val _pattern =
            "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"
        return if (_pattern.toRegex().matches(builder.toString())) {
            builder.toString()
        } else {
            ""
        }
    }

    /**
     * Queried fresh on every read, not cached; fetchPrinter handles a null result with a safe
     * call.
     */
    val bondedDevices
        get() = BluetoothHelper.getBondedDevices()

    /**
     * Get current device sn
     */
    private fun currentSn(): String {
        // For universal printers the identifier depends on the link: the validated IP for lan, the
        // vid/pid string for usb and the MAC address for bluetooth. A missing selection gives "".
        return if (printerBrand.value == "universal") {
            when (printerType.value) {
                "lan" -> lanAddress()
                "usb" -> selectedUsbDevice.value?.getUsbPrinterVidPid() ?: ""
                "bluetooth" -> selectedBluetoothDevice.value?.address ?: ""
                else -> ""
            }
        } else {
            printerBrand.value
        }
    }

    /**
     * Get current device name
     */
    private fun currentName(): String {
        // Follows the same branches as currentSn but returns a display name; a lan printer uses
        // its IP address as its name.
        return if (printerBrand.value == "universal") {
            when (printerType.value) {
                "lan" -> lanAddress()
                "usb" -> selectedUsbDevice.value?.productName ?: ""
                "bluetooth" -> selectedBluetoothDevice.value?.name ?: ""
                else -> ""
            }
        } else {
            printerBrand.value
        }
    }

    private fun refreshUsbDevices() {
        // The list is replaced only when a non-empty result comes back; a null or empty result
        // leaves the previous entries in place.
        usbPrinter.getDeviceList(Utils.getApp())?.let { devices ->
            if (devices.isNotEmpty()) {
                // 清空旧列表，再添加新的
                usbDevices.clear()
                usbDevices.addAll(devices)
            }
        }
    }

    /**
     * Adds eight receipt types with quantity 1 each. It appends without clearing, so the only
     * caller calls it only when the list is empty.
     */
    private fun fillDefaultOrderReceipts() {
        orderReceipts.add(OrderReceiptModel(PaperType.customer_dine_in, 1))
        orderReceipts.add(OrderReceiptModel(PaperType.customer_take_away, 1))
        orderReceipts.add(OrderReceiptModel(PaperType.customer_delivery, 1))
        orderReceipts.add(OrderReceiptModel(PaperType.customer_self_pick_up, 1))
        orderReceipts.add(OrderReceiptModel(PaperType.customer_self_delivery, 1))
        orderReceipts.add(OrderReceiptModel(PaperType.pre_checkout, 1))
        orderReceipts.add(OrderReceiptModel(PaperType.checkout, 1))
        orderReceipts.add(OrderReceiptModel(PaperType.report, 1))
    }

    /**
     * Load data
     */
    fun loadPrinter(printerId: Int?) {

        // A null id becomes -1, which makes the next steps take the add path.
        currentPrinterId = printerId ?: -1

        viewModelScope.launch {
            // shopId is resolved inside the coroutine, so checkDuplicate and savePrinter see an
            // empty shop id until this has run.
            shopId = userRepository.getUser()?.user?.shopId ?: ""
            setEditMode(currentPrinterId != -1)

            if (isEditMode()) {

                // The device list is refreshed before fetchPrinter, though fetchPrinter queries
                // the USB devices itself to match the stored sn.
                refreshUsbDevices()
                // load data from db and fill in list
                fetchPrinter(currentPrinterId)
            } else {

                refreshUsbDevices()
                // orderSettingEnabled starts false, so the first call here turns order settings on
                // and fills the default receipts.
                toggleOrderSettings()
            }
        }
    }

    fun openDialog() {
        showDialog.value = true

    }
    /**
     * Edit mode
     */
    fun isEditMode() = editMode.value

    /**
     * order setting
     */
    fun toggleOrderSettings() {
        // Turning the setting off keeps the list, so turning it back on restores the earlier
        // entries rather than the defaults.
        orderSettingEnabled.value = !orderSettingEnabled.value

        if (orderSettingEnabled.value && orderReceipts.isEmpty())
         fillDefaultOrderReceipts()
    }

    /**
     * print test
     */
    fun printTest() {

        viewModelScope.launch {

            val printerEntity = editingPrinter ?: return@launch

            // The dispatch is given an empty callback. The test receipt is then sent one second
            // later with the current locale and the stored sn.
            ReceiptPrinter
                .dispatchAsync(listOf(printerEntity)) {

                }
            delay(1000)

            var currentLocale = LocaleHelper.currentLocale
            PrinterTester.printTestReceipt(
                currentLocale,
                printerEntity.sn,
                printerEntity
            )
        }
    }


    /**
     * check duplicate
     */
    fun checkDuplicate() {
        viewModelScope.launch {

            // When editing with an unchanged identifier, the save goes ahead without a lookup, so
            // a printer never counts as a duplicate of itself.
            if (isEditMode()) {
                if (currentSn() == editingPrinter?.sn) {
                    savePrinter(editingPrinter)
                } else {
                    // The lookup passes the shop id and the current sn; any row returned blocks
                    // the save with a toast instead.
                    val printerEntity = printerRepository.findByShopAndType(shopId, currentSn())
                    if (printerEntity == null) {
                        savePrinter(editingPrinter)
                    } else {
                        eventFlow.value = EventModel(
                            "toast",
                            StringUtils.getString(R.string.printer_printer_already_exists)
                        )
                    }
                }
            } else {
                val printerEntity = printerRepository.findByShopAndType(shopId, currentSn())
                if (printerEntity == null)
                    savePrinter(null)
                else
                    eventFlow.value =
                        EventModel("toast", StringUtils.getString(R.string.printer_printer_already_exists))
            }
        }
    }

    /**
     * Save printer
     */
    private fun savePrinter(oldPrinterEntity: PrinterEntity?) {

        // When enabled, all order receipts are wrapped in a single OrderSetting, each stored as
        // the PaperType enum name and its quantity. When disabled the setting is null, so saving
        // drops any stored order receipts.
        val order_setting_list = if (orderSettingEnabled.value) {
            val receipt_setting = orderReceipts.map { ReceiptSetting(it.pagerType.name, it.quantity) }.toList()

            listOf(OrderSetting(receipt_setting))
        } else
            null

        // Each kitchen entry becomes one KitchenSetting. A null remark is stored as "", the
        // following flag is true only for a non-blank remark, and a null spuList becomes an empty
        // scope list.
        val kitchen_setting_list = if (kitchenSettingEnabled.value) {
            kitchenReceipts.map {
                val _receipt_setting =
                    it.receiptList.map { ReceiptSetting(it.pagerType.name, it.quantity) }
                        .toList()
                val _spsScope = it.spuList ?: listOf()
                KitchenSetting(
                    it.remark ?: "",
                    !it.remark.isNullOrBlank(),
                    PrintProductScope(it.isPrintAllProducts, spu_scope_values = _spsScope),
                    _receipt_setting
                )
            }.toList()
        } else
            null

        val _printerSetting =
            PrinterSetting(order_setting_list, kitchen_setting_list)

        // Every field comes from the current screen state, so lanAddress, currentSn and
        // currentName are evaluated again at this point.
        val newPrinterEntity = PrinterEntity(
            sn = currentSn(),
            name = printerName.value,
            device_name = currentName(),
            shop_id = shopId,
            printer_type = printerType.value,
            printer_brand = printerBrand.value,
            printer_mode = printerMode.value,
            print_setting = _printerSetting,
            print_width = printWidth.value,
            printerResolution = selectedDpi.value,
            isResolutionManually = printWidthManual.value,
            manuallyWidth = defaultPrintWidth.value.toInt()
        )
        // A new printer gets create_at set to now. An edited one keeps its old create_at and gets
        // update_at set to now.
        if (oldPrinterEntity == null) {
            newPrinterEntity.create_at = System.currentTimeMillis()
        } else {
            with(newPrinterEntity) {
                create_at = oldPrinterEntity.create_at
                update_at = System.currentTimeMillis()
            }
        }

        // Runs in a new coroutine, so savePrinter returns before anything is stored.
        viewModelScope.launch {

            val hint = if (oldPrinterEntity == null) {
                printerRepository.savePrinter(newPrinterEntity)
                UserSession.updateUserSession(
                    "MBLog_action_print_setting_save",
                    newPrinterEntity
                )
                StringUtils.getString(R.string.printer_printer_added_successfully)
            } else {
                // This runs before the new entity is stored: a universal printer has its old row
                // deleted by the old sn, and any other brand has its old row deleted by id.
                updatePrinter()
                printerRepository.savePrinter(newPrinterEntity)
                UserSession.updateUserSession(
                    "MBLog_action_print_setting_update",
                    newPrinterEntity
                )
                StringUtils.getString(R.string.printer_save_success)
            }
            // The hint is the added or saved message picked above. settingFlow is emitted
            // afterwards; on the edit path updatePrinter has already emitted it once.
            eventFlow.value = EventModel("save_success", hint);

            KioskThemeManager.settingFlow.emit(Unit)
        }

    }

    fun selectBluetoothDevice(device: BluetoothDevice) {

        selectedBluetoothDevice.value = device

    }

    fun selectUsbDevice(device: UsbDevice) {

        selectedUsbDevice.value = device

    }



    /**
     * Set Edit Mode
     */
    fun setEditMode(boolean: Boolean) {

        editMode.value = boolean

    }
    /**
     * Fetch printer info base on printer id
     */

    private suspend fun fetchPrinter(printerId: Int) {

        // A null result is not treated as an error. Brand and type then become "" instead of their
        // defaults, so none of the device branches below run.
        val entity = printerRepository.findPrinterById(printerId)
        editingPrinter = entity

        printerName.value = entity?.name ?: ""
        printerBrand.value = entity?.printer_brand ?: ""
        printerType.value = entity?.printer_type ?: ""

        // Set device number or ip or mac address
        if (printerBrand.value == "universal") {
            if (printerType.value == "bluetooth") {
                // The saved MAC address is matched against the currently paired devices; if the
                // device is no longer paired, the selection stays null.
                bondedDevices?.find { it.address == entity?.sn }
                    ?.let { selectedBluetoothDevice.value = it }
            } else if (printerType.value == "lan") {

                entity?.sn?.split(".")?.let {

                    ipOctet1.value = it[0]
                    ipOctet2.value = it[1]
                    ipOctet3.value = it[2]
                    ipOctet4.value = it[3]
                }
            } else if (printerType.value == "usb") {

                // The stored vid/pid string is matched against the USB devices attached right now;
                // the first match becomes the selection.
                usbPrinter.getDeviceList(Utils.getApp())
                    ?.firstOrNull { it.getUsbPrinterVidPid() ==  entity?.sn }
                    ?.apply { selectedUsbDevice.value = this }

            }
        }
        printWidth.value = entity?.print_width ?: 0



        printerMode.value = entity?.printer_mode ?: ""
        selectedDpi.value = entity?.printerResolution ?: "180dpi"
        printWidthManual.value = entity?.isResolutionManually ?: false
        // A null manual width falls back to 384, the same value the field starts with.
        defaultPrintWidth.value = (entity?.manuallyWidth ?: 384).toFloat()

        // Only the first order setting is read. Paper types are rebuilt with valueOf from the enum
        // names that savePrinter wrote; an empty receipt list turns order settings off through
        // updateOrderReceipts.
        entity?.print_setting?.order_setting_list?.firstOrNull()?.apply {

            this.receipt_setting?.map {
                OrderReceiptModel(PaperType.valueOf(it.paper_type), it.count)
            }?.toList()?.let { updateOrderReceipts(it) }
        }


        entity?.print_setting?.kitchen_setting_list?.map {

            val _receipt_list = it.receipt_setting?.map {
                OrderReceiptModel(PaperType.valueOf(it.paper_type), it.count)
            }?.toList() ?: listOf()

            ElreNorModel(
                receiptList = _receipt_list,
                isPrintAllProducts = it.print_product_setting.is_print_all,
                spuList = it.print_product_setting.spu_scope_values,
                remark = it.note_content
            )
        }?.toList()
            ?.apply {
                // The kitchen list is replaced and enabled only when at least one setting was
                // stored; otherwise it keeps its current state.
                if (isNotEmpty()) {
                    kitchenReceipts.clear()
                    kitchenReceipts.addAll(this)
                    kitchenSettingEnabled.value = true
                }
            }


    }

    /**
     * Update kitchen receipt
     */
    fun updateElreNor(elreNor: ElreNorModel) {
        // The model's id is used as a list position. 0 or more updates that entry: with receipts,
        // id 1 replaces the second entry in place, and with an empty receipt list the entry is
        // removed, disabling kitchen settings once none remain. -2 appends a new entry, and any
        // other negative id is ignored.
        val index = elreNor.id

        if (index >= 0) {
            if (elreNor.receiptList.isEmpty()) {
                kitchenReceipts.removeAt(index)
                kitchenSettingEnabled.value = kitchenReceipts.isNotEmpty()
            } else {
                kitchenReceipts.removeAt(index)
                kitchenReceipts.add(index, elreNor)
            }
        } else if (index == -2) {
            kitchenReceipts.add(elreNor)

        }

    }

    /**
     * update order receipts data
     */
    fun updateOrderReceipts(resultList: List<OrderReceiptModel>) {
        // An empty result clears the list and disables order settings; anything else replaces the
        // list and enables them.
        if (resultList.isEmpty()) {
            orderReceipts.clear()
            orderSettingEnabled.value = false
        } else {
            orderSettingEnabled.value = true
            orderReceipts.apply {
                clear()
                addAll(resultList)
            }
        }

    }

    private suspend fun updatePrinter() {

        // Uses the sn the printer had when it was loaded, not the one being saved; with no loaded
        // printer an empty sn is passed.
        if (printerBrand.value == "universal") {
            printerRepository.updateTemplate(shopId, editingPrinter?.sn ?: "")
        } else {
            printerRepository.deletePrinter(currentPrinterId)
        }

        // Emitted on every call, including when savePrinter calls this before storing the edited
        // entity.
        KioskThemeManager.settingFlow.emit(Unit)
    }

    /**
     * Runs updatePrinter without storing a new entity, and closes the activity only after that
     * call returns.
     */
    fun saveAndFinish(activity: Activity) {

        viewModelScope.launch {

            updatePrinter()
            activity.finish()
        }
    }
}
