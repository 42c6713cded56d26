/*
 * Drives a kiosk hardware self-test screen. It collects device info, storage and memory results,
 * receipt-printer and USB-printer state, and the payment-terminal status, and publishes them as
 * Compose state. On create it loads the shop ID and kiosk setting, then emits a start event for
 * the observer. On resume it reloads the stored terminal config, derives the brand to prompt for,
 * and either connects the terminal or asks the backend for its device status. Every partial result
 * ends in updateMessage, which writes one status line chosen by a fixed priority; shopId must be
 * set before the Stripe token paths, which use it with a non-null assertion.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import android.app.Activity
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.repository.getPayDeviceList
import com.fensaren.data.checkout.repository.getStripeConnectionToken
import com.fensaren.data.pay.pax_si.AdyPaxSiPayManager
import com.fensaren.data.pay.stripe.StripeBluetoothReaderStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.data.shop.model.KioskSettingPaymentSettingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.canAddPoser
import com.fensaren.data.shop.model.isAdyPay
import com.fensaren.data.shop.model.isAdyenPosPay
import com.fensaren.data.shop.model.isDejavooSpinPay
import com.fensaren.data.shop.model.isDimePosPay
import com.fensaren.data.shop.model.isGHLEcrPay
import com.fensaren.data.shop.model.isPaxBankCardPay
import com.fensaren.data.shop.model.isRMTerminalCardPay
import com.fensaren.data.shop.model.isStripePosPay
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_app.MerchantApplication
import com.fensaren.phone_order.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.PrinterStateModel
import com.stripe.stripeterminal.external.models.Reader
import dagger.hilt.android.lifecycle.HiltViewModel
import app.common.DeviceUtils
import events.EventFlowHolder
import ext.isTrue
import javax.inject.Inject
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.log.AppLogger
import app.payment.pax.PaxTerminalManager
import permission.PermissionHelper
import app.printer2.ReceiptPrinter
import app.receipt.PrintDispatcher
import app.stripe.TerminalManager
import cache.CacheRefresher

/**
 * Injected through Hilt and also a lifecycle observer, so onCreate and onResume only run once it
 * is added to a lifecycle.
 */
@HiltViewModel
class HardwareSelfTestViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Created on first use, which happens only in the non-"Ady" branch of connectTerminal.
     */
    private val terminalSdk by lazy { PaxTerminalManager() }

    /**
     * Created on first use, which happens only when the stored terminal brand is "Ady".
     */
    private val adyPaxSiPayManager by lazy { AdyPaxSiPayManager() }

    /**
     * No replay and no buffer, so an emit with no active collector is lost rather than queued for
     * a later subscriber.
     */
    val events = MutableSharedFlow<String>()

    /**
     * Filled by initSelfTest from the current user; hasShopId treats null and blank alike.
     */
    var shopId: String? = null

    /**
     * Keeps the latest checkPaymentDevice coroutine so that starting a new check cancels one still
     * running.
     */
    var testJob: Job? = null

    /**
     * Holds the readers from the last non-empty Stripe discovery; an empty discovery leaves the
     * old list in place.
     */
    val items = mutableStateListOf<Any>()

    val stripeReader = mutableStateOf<Reader?>(null)

    val deviceInfo = mutableStateOf("")
    val networkAvailable = mutableStateOf(false)
    val romOk = mutableStateOf(false)
    val ramOk = mutableStateOf(false)
    /**
     * Receipt printers found for this device; printerStates is kept keyed by the same serial
     * numbers.
     */
    val printerEntities = mutableStateListOf<com.fensaren.export_db.entity.PrinterEntity>()
    val printerStates = mutableStateMapOf<String, PrinterStateModel>()
    val usbDevices = mutableStateListOf<UsbDevice>()

    /**
     * Stays null until the first printer check finishes; while it or paymentOk is null,
     * updateMessage skips the printer, ROM, RAM and payment priorities.
     */
    private val printersConnected = mutableStateOf<Boolean?>(null)

    val paymentOk = mutableStateOf<Boolean?>(null)

    /**
     * Plain fields rather than state, so the screen only sees them through statusMessage after
     * updateMessage runs.
     */
    var romTips = ""
    var ramTips = ""

    var paymentTips = ""

    val statusMessage = mutableStateOf("")

    /**
     * Local terminal config for this device, replaced by a remote config in connectTerminal or
     * cleared in initSelfTest when its platform disagrees with the backend.
     */
    val terminalConfig = mutableStateOf<PaymentTerminalConfigModel?>(null)

    val terminalStatus = mutableStateOf("")

    /**
     * Empty when the stored config already has the brand the setting requires, otherwise that
     * brand's name; updateMessage turns a non-empty value into an add-device prompt.
     */
    val selectedBrand = mutableStateOf("")

    val paymentSetting = mutableStateOf<KioskSettingPaymentSettingModel?>(null)

    val loading = mutableStateOf(false)

    override fun onCreate(owner: LifecycleOwner) {
        initSelfTest()
    }

    /**
     * Runs on every resume, so coming back to the screen reloads the terminal config and
     * reconnects or rechecks the terminal.
     */
    override fun onResume(owner: LifecycleOwner) {
        loadTerminalConfig()
    }

    /**
     * The start event is emitted whether or not the shop ID exists and whether the setting fetch
     * succeeds; without a shop ID the setting is not fetched.
     */
    private fun initSelfTest() {
        viewModelScope.launch {
            shopId = userRepository.getUser()?.user?.shopId
            if (!hasShopId()) {
                events.emit("start_hardware_self_test")
                return@launch
            }
            // On fetch failure nothing is stored, so paymentSetting keeps its previous value.
            shopRepository.fetchKioskSetting(shopId!!).onSuccess {
                KioskThemeManager.updateSetting(it)
                paymentSetting.value = it.payment_setting
                val deviceId = CacheRefresher.getUserId(userRepository)
                val config = shopRepository.getPaymentTerminalConfig(deviceId)
                // 记录了但是与后台不匹配，清理掉重新设定
                if (config != null && !config.platform.isNullOrEmpty() && config.platform != it.payment_setting?.bank_card_platform) {
                    terminalConfig.value = null
                    shopRepository.clearPaymentTerminalConfig(CacheRefresher.getUserId(userRepository))
                }
            }
            events.emit("start_hardware_self_test")
        }
    }

    private fun collectDeviceInfo(activity: Activity) {
        // Joins CPU, storage, memory and a device ID into one line; the memory figure gets a "GB"
        // suffix here, while the device ID comes from the utilcode library, not from
        // app.common.DeviceUtils.
        deviceInfo.value =
            "CPU ${DeviceUtils.getCpuHardware()}, ROM ${DeviceUtils.getStorageInfo(activity)}, RAM ${
                DeviceUtils.getRamInfo(
                    activity
                )
            }GB, DI ${com.blankj.utilcode.util.DeviceUtils.getUniqueDeviceId()}"

        AppLogger.log("Device info: cpu: ${deviceInfo.value}")
    }

    // 获取对应打印机的状态，如果没有则新增一个
    fun getOrCreatePrinterState(sn: String): PrinterStateModel {
        // A newly created state starts with connectSuccess true, so a printer counts as connected
        // until updatePrinterStates writes its real status.
        return printerStates.getOrPut(sn) {
            PrinterStateModel(
                sn = sn,
                isConnecting = mutableStateOf(false),
                connectSuccess = mutableStateOf(true)
            )
        }
    }

    /**
     * The token is passed to TerminalManager only on success; on failure the Result is returned
     * unchanged and callers stop.
     */
    private suspend fun getStripeConnectionToken(): Result<StripeConnectionTokenModel> {
        val result = checkoutRepository.getStripeConnectionToken(shopId!!)
        if (result.isSuccess) {
            TerminalManager.setConnectionToken(result.getOrThrow())
        }
        return result
    }

    private fun refreshUsbDevices(activity: Activity) = loadUsbDevices(activity)

    /**
     * The list is cleared before the scan, so it holds exactly the printer-class devices attached
     * right now, and a device with zero interfaces is never kept.
     */
    fun loadUsbDevices(activity: Activity) {
        val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = usbManager.deviceList.values
        usbDevices.clear()
        devices.forEach { d ->
            var isUSBPrinter = false
            // One interface of the printer class is enough for a device to be kept.
            for (i in 0 until d.interfaceCount) {
                val iface = d.getInterface(i)
                if (iface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                    isUSBPrinter = true
                    break
                }
            }
            if (isUSBPrinter) {
                usbDevices.add(d)
            }
        }
    }

    fun hasShopId(): Boolean = !shopId.isNullOrBlank()

    /**
     * An empty printer list counts as all connected; otherwise states are refreshed by the
     * dispatch callback and once more after a fixed one-second wait.
     */
    fun loadPrinterList() {
        viewModelScope.launch {
            try {
                val found = printerRepository.findUniversalReceipt(CacheRefresher.getUserId(userRepository))
                printerEntities.clear()
                // Returning here sets printersConnected to true without touching printerStates,
                // which keeps whatever entries it had.
                if (found.isEmpty()) {
                    printersConnected.value = true
                    updateMessage()
                    return@launch
                }
                printerEntities.addAll(found)

                ReceiptPrinter.dispatchAsync(printerEntities) { updatePrinterStates() }
                kotlinx.coroutines.delay(1000)

                updatePrinterStates()
            } catch (_: Exception) {
            }
        }
    }

    // 更新小票机连接状态到界面
    internal fun updatePrinterStates() {
        // 清理掉不在 printerEntities 中的 SN，保持 printerStates 与 printerEntities 同步
        val currentSNs = printerEntities.map { it.sn }
        // Removal goes through the iterator so entries can be dropped while the map is being
        // walked.
        val iterator = printerStates.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (!currentSNs.contains(entry.key)) {
                iterator.remove()
            }
        }
        // 更新 printerStates 中的连接状态
        printerEntities.forEach { entity ->
            val connected = PrintDispatcher.isDeviceConnected(entity.sn, entity.printer_brand)
            val state = getOrCreatePrinterState(entity.sn)
            state.connectSuccess.value = connected
            state.isConnecting.value = false
        }
        // all() on an empty map is true; with two printers where one reports false, this becomes
        // false and updateMessage shows the printer error tip.
        printersConnected.value = printerStates.values.all { it.connectSuccess.value }

        updateMessage()
    }

    /**
     * Priority: the network error comes first; then, only once both printer and payment results
     * exist, printer failure, the ROM tip, the RAM tip and the payment tip; otherwise it falls
     * back to the add-device prompt.
     */
    fun updateMessage() {
        if (!networkAvailable.value) {
            statusMessage.value = StringUtils.getString(R.string.kiosk_network_error)
            return
        }
        // When either result is still null, the checks are skipped and the add-device prompt, or
        // an empty message, is shown instead.
        if (printersConnected.value != null && paymentOk.value != null) {
            if (!printersConnected.value.isTrue()) {
                statusMessage.value = StringUtils.getString(R.string.kiosk_printer_error_tips)
                return
            }
            if (romTips.isNotBlank()) {
                statusMessage.value = romTips
                return
            } else if (ramTips.isNotBlank()) {
                statusMessage.value = ramTips
                return
            }

            if (!paymentOk.value.isTrue()) {
                statusMessage.value = paymentTips
                return
            }
        }

        // Whether the kiosk payment setting allows adding a device decides between a brand prompt
        // and an empty message.
        val showAddPaymentDevice = paymentSetting.value.canAddPoser()

        statusMessage.value =
            if (showAddPaymentDevice) {
                // An empty selectedBrand means the stored brand already matches, so the message is
                // empty; "2pos" and "WalLee" share one prompt, and "Adyen" uses the localized
                // channel name.
                when (selectedBrand.value) {
                    "Stripe" -> StringUtils.getString(R.string.pax_add_pax_device, "Stripe")
                    "Dejavoo" -> StringUtils.getString(R.string.pax_add_pax_device, "Dejavoo")
                    "RM" -> StringUtils.getString(R.string.pax_add_pax_device, "RM")
                    "Ady" -> StringUtils.getString(R.string.pax_add_pax_device, "ADY")
                    "GHL" -> StringUtils.getString(R.string.pax_add_pax_device, "GHL")
                    "Pax" -> StringUtils.getString(R.string.pax_add_pax_device, "PAX")
                    "2pos", "WalLee" -> StringUtils.getString(R.string.pax_add_pax_device, "WalLee")
                    "Dime" -> StringUtils.getString(R.string.pax_add_pax_device, "Dime")
                    "Adyen" -> StringUtils.getString(
                        R.string.pax_add_pax_device,
                        StringUtils.getString(R.string.payment_channel_adyen)
                    )
                    else -> ""
                }
            } else {
                ""
            }
    }

    fun requestBluetoothPermission() {
        // The permission request goes out as an event string; asking the user is left to whoever
        // collects events.
        viewModelScope.launch { events.emit("request_permission_bluetooth") }
    }

    fun requestLocationPermission() {
        viewModelScope.launch { events.emit("request_permission_location") }
    }

    /**
     * A tip is kept only on failure, so a later success clears a stale ROM message.
     */
    fun setRomResult(value: Boolean, tips: String = "") {
        romOk.value = value
        romTips = if (value) "" else tips
        updateMessage()
    }

    fun setRamResult(value: Boolean, tips: String = "") {
        ramOk.value = value
        ramTips = if (value) "" else tips
        updateMessage()
    }

    /**
     * The tip is stored even on success but is only shown while paymentOk is false.
     */
    fun setPaymentResult(isOK: Boolean, tips: String) {
        paymentOk.value = isOK
        paymentTips = tips
        updateMessage()
    }

    /**
     * 启动自检流程
     */
    fun runSelfTestFlow(activity: Activity, kioskSetting: KioskSettingModel?) {

        // Order: device info, the ROM and RAM flags, printer loading and event collection, the
        // payment check, then the USB scan; the ROM and RAM flags are written directly, so this
        // step does not call updateMessage.
        viewModelScope.launch {
            val permissionHelper = PermissionHelper()

            collectDeviceInfo(activity)
            romOk.value = permissionHelper.isRomSufficient()
            ramOk.value = permissionHelper.isRamSufficient()

            observeDeviceEvents()

            // Without a shop ID there is no shop to fetch a Stripe token for, so the payment check
            // is not run.
            if (hasShopId()) {
                runPaymentCheck(kioskSetting?.payment_setting, false)
            } else {
                // 无门店场景：支付结果按通过处理，其他检测继续
                setPaymentResult(true, "")
            }

            refreshUsbDevices(activity)
            resetTests()
        }
    }

    fun connectReaderWithToken(reader: Reader, onSuccess: (Reader) -> Unit, onFail: (Exception) -> Unit) {
        val latestToken = TerminalManager.connectionToken
        // The token's location_id is passed as the location; with no token an empty string is
        // passed.
        val merchantId = latestToken?.location_id ?: ""
        TerminalManager.connectBluetoothReader(reader, merchantId, { onSuccess(it) }, { onFail(it) })
    }

    /**
     * A token is fetched first and discovery only starts if that succeeds; a saved serial number
     * lets the reader that connected last time reconnect on its own.
     */
    internal fun searchStripeReaders() {
        viewModelScope.launch {

            val result = getStripeConnectionToken()
            if (result.isFailure) {
                return@launch
            }

            AppLogger.log("===Stripe=== 开始搜索设备")

            val lastStripeReaderSn = shopRepository.getLastStripeReaderSn()

            initStripeTerminal({ readers: Any ->
                val list = readers as List<Reader>
                if (list.isEmpty()) {
                    return@initStripeTerminal
                }

                items.clear()
                items.addAll(list)

                // A null or blank saved serial, including the empty string stored for a reader
                // without a serial, turns auto-connect off.
                if (lastStripeReaderSn.isNullOrBlank()) {
                    // 没有上次有效连接
                    return@initStripeTerminal
                }

                // 自动连接上次连接成功的 Reader
                list.forEach {
                    // Every reader in the list whose serial matches starts its own connect
                    // attempt.
                    if (it.serialNumber == lastStripeReaderSn) {
                        AppLogger.log("===Stripe=== 自动连接上次连接成功的Reader：${lastStripeReaderSn}")
                        connectStripeReader(it)
                    }
                }
            }, { error: Exception ->
                error.printStackTrace()
            })
        }
    }

    /**
     * Stops with a toast if the stored token has no secret, so discovery never starts without one.
     */
    fun initStripeTerminal(
        onSuccess: (Any) -> Unit,
        onFail: (Exception) -> Unit
    ) {
        val token = TerminalManager.connectionToken
        if (token?.secret.isNullOrBlank()) {
            ToastUtils.showShort(R.string.stripe_token_invalid)
            return
        }

        val application = Utils.getApp()
        TerminalManager.initTerminal(application)

        TerminalManager.discoverReaders({ onSuccess(it) }, { onFail(it) })
    }

    // ====== READER CONNECTION ======
    private fun connectStripeReader(reader: Reader) {
        viewModelScope.launch {
            AppLogger.log("===Stripe=== 开始连接设备")

            shopRepository.saveLastStripeReaderSn(reader.serialNumber ?: "")

            // Status is set to connecting before the token fetch, so connectOrReconnectReader
            // ignores further requests until the SDK reports connected or disconnected, or the
            // token fetch fails.
            TerminalManager.setReaderStatus(StripeBluetoothReaderStatus.connecting)
            stripeReader.value = reader

            val result = getStripeConnectionToken()
            if (result.isSuccess) {
                val application = Utils.getApp()
                TerminalManager.initTerminal(application)

                connectReaderWithToken(reader, {
                    AppLogger.log("===Stripe=== connect device success")
                }, {
                    AppLogger.log("===Stripe=== connect device failed: ${it.message}")
                })
            } else {
                // Resetting to disconnected lets connectOrReconnectReader accept new requests
                // after a failed token fetch.
                TerminalManager.setReaderStatus(StripeBluetoothReaderStatus.disconnected)
            }
        }
    }

    fun connectOrReconnectReader(reader: Reader) {
        // When a reader is connected it is disconnected first, and the target is connected in both
        // the success and the failure callbacks; any status other than connected or disconnected,
        // such as connecting, ignores the request.
        when (TerminalManager.readerStatus) {
            StripeBluetoothReaderStatus.connected -> {
                // 已连接设备：先切断，再连接目标设备
                TerminalManager.setReaderStatus(StripeBluetoothReaderStatus.connecting)
                TerminalManager.disconnectReader(false, {
                    connectStripeReader(reader)
                }, {
                    connectStripeReader(reader)
                })
            }

            StripeBluetoothReaderStatus.disconnected -> {
                connectStripeReader(reader)
            }

            else -> {}
        }
    }

    /**
     * Maps the stored brand to a backend method and channel pair, for example "Dejavoo" to
     * "ipos_pays" and "spin"; unmapped brands return before terminalStatus changes.
     */
    fun checkPaymentDevice() {
        testJob?.cancel()
        testJob = viewModelScope.launch {
            val brand = terminalConfig.value?.brand
            val method =
                when (brand) {
                    "Stripe" -> "stripe"
                    "Dejavoo" -> "ipos_pays"
                    "RM" -> "rm"
                    "GHL" -> "ghl"
                    "Dime" -> "dime"
                    "Adyen" -> "adyen"
                    else -> ""
                }
            val channel =
                when (brand) {
                    "Stripe" -> "pos"
                    "Dejavoo" -> "spin"
                    "RM" -> "terminal_card"
                    "GHL" -> "ecr"
                    "Dime" -> "pos"
                    "Adyen" -> "pos"
                    else -> ""
                }

            if (method.isEmpty() || channel.isEmpty()) {
                return@launch
            }

            terminalStatus.value = StringUtils.getString(R.string.pax_device_connecting)
            checkoutRepository.getPayDeviceList(
                CacheRefresher.getUserId(userRepository), method, channel, true
            ).onSuccess {
                // The backend device is matched by comparing its device_id with the ip field of
                // the stored config.
                val device = it.firstOrNull { d -> d.device_id == terminalConfig.value?.ip }
                device?.isEnable?.let { enable ->
                    terminalStatus.value =
                        StringUtils.getString(if (enable) R.string.common_enabled else R.string.common_disabled)
                }
                // Written after the enabled flag, so when both flags are present the connection
                // result is what stays on screen.
                device?.isConnect?.let { connect ->
                    terminalStatus.value =
                        StringUtils.getString(if (connect) R.string.pax_connected else R.string.pax_connect_fail)
                }
            }
        }
    }

    private fun resetTests() {

    }

    /**
     * Brand "Ady" goes through its own manager and returns early; any other brand can first pull a
     * remote config, then connects through the PAX SDK.
     */
    fun connectTerminal(context: Context, isGetRemoteConfig: Boolean) {

        viewModelScope.launch {
            terminalStatus.value = StringUtils.getString(R.string.pax_device_connecting)
            if (terminalConfig.value?.brand == "Ady") {
                adyPaxSiPayManager.configure(
                    terminalConfig.value?.ip, terminalConfig.value?.port,
                    com.blankj.utilcode.util.DeviceUtils.getUniqueDeviceId()
                )

                adyPaxSiPayManager.connect().let {
                    // A failed Result gives null here, which isTrue treats as failure.
                    val success = it.getOrNull()

                    if (success.isTrue()) {
                        terminalStatus.value = StringUtils.getString(R.string.pax_connected)
                    } else {
                        terminalStatus.value = StringUtils.getString(R.string.pax_connect_fail)
                    }
                }

                return@launch
            }

            if (isGetRemoteConfig) {
                // 从远端拉取配置
                val deviceId = CacheRefresher.getUserId(userRepository)
                val result = shopRepository.getThirdPartyTerminalList(deviceId, "payments_hub")
                // Only the first remote terminal is used; missing fields fall back to "Pax",
                // "payments_hub" and "pax_si", and the connect type is kept from the current
                // config or set to "LAN".
                val config = result?.items?.firstOrNull()
                if (config != null) {
                    val newConfig = PaymentTerminalConfigModel(
                        name = config.terminal_name ?: "",
                        brand = config.terminal_model ?: "Pax",
                        connectType = terminalConfig.value?.connectType ?: "LAN",
                        ip = config.ip,
                        port = config.port,
                        platform = config.platform ?: "payments_hub",
                        method = config.method ?: "pax_si"
                    )
                    terminalConfig.value = newConfig
                    shopRepository.savePaymentTerminalConfig(deviceId, newConfig)
                }
            }

            // Reads terminalConfig after any remote replacement, so the new IP and port are used.
            terminalSdk.connectTerminal(terminalConfig.value?.ip, terminalConfig.value?.port)
            val connectResult = terminalSdk.initPosLink(context)

            if (connectResult.isSuccess) {
                terminalStatus.value = StringUtils.getString(R.string.pax_connected)
            } else {
                terminalStatus.value = StringUtils.getString(R.string.pax_connect_fail)
            }
        }
    }

    /**
     * For Stripe settings the terminal SDK is set up before StripePermissionCoroutine runs.
     */
    fun runPaymentCheck(paymentSetting: KioskSettingPaymentSettingModel?, hasPermission: Boolean) {
        viewModelScope.launch {
            if (paymentSetting?.isStripePosPay().isTrue()) {
                TerminalManager.initTerminal(Utils.getApp())
            }
            // The Stripe Bluetooth reader asks for its permissions first (hasPermission false),
            // then is searched for; other settings load and check the configured terminal.
            StripePermissionCoroutine(paymentSetting, hasPermission, this@HardwareSelfTestViewModel).execute()

            // For these four settings the backend device check only runs once permission has been
            // granted.
            if ((paymentSetting?.isGHLEcrPay() ?: false) ||
                (paymentSetting?.isWalLeePay() ?: false) ||
                (paymentSetting?.isDimePosPay() ?: false) ||
                (paymentSetting?.isAdyenPosPay() ?: false)
            ) {
                if (hasPermission) {
                    checkPaymentDevice()
                }
            }
        }
    }

    /**
     * Settings other than PAX bank card and Ady go straight to the backend device check; those two
     * connect the terminal directly.
     */
    fun initTerminal(
        context: Context = MerchantApplication.appContext, isGetRemoteConfig: Boolean = false
    ) {
        val paymentSetting = KioskThemeManager.setting?.payment_setting
        if (!paymentSetting?.isPaxBankCardPay().isTrue() && !paymentSetting?.isAdyPay().isTrue()) {
            checkPaymentDevice()
            return
        }
        connectTerminal(context, isGetRemoteConfig)
    }

    /**
     * The local terminalConfig shadows the property, which is why the qualified this is used to
     * write it.
     */
    internal fun loadTerminalConfig() {
        viewModelScope.launch {
            val deviceId = CacheRefresher.getUserId(userRepository)
            val terminalConfig = shopRepository.getPaymentTerminalConfig(deviceId)
            this@HardwareSelfTestViewModel.terminalConfig.value = terminalConfig

            val paymentSetting = KioskThemeManager.setting?.payment_setting

            // The first matching setting wins; for example, a Dejavoo setting with stored brand
            // "Dejavoo" gives an empty selectedBrand and no prompt, and if no setting matches,
            // selectedBrand keeps its old value.
            when {
                paymentSetting?.isPaxBankCardPay().isTrue() -> {
                    selectedBrand.value = if (terminalConfig?.brand == "Pax") "" else "Pax"
                }

                paymentSetting?.isAdyPay().isTrue() -> {
                    selectedBrand.value = if (terminalConfig?.brand == "Ady") "" else "Ady"
                }

                paymentSetting?.isDejavooSpinPay().isTrue() -> {
                    selectedBrand.value = if (terminalConfig?.brand == "Dejavoo") "" else "Dejavoo"
                }

                paymentSetting?.isDimePosPay().isTrue() -> {
                    selectedBrand.value = if (terminalConfig?.brand == "Dime") "" else "Dime"
                }

                paymentSetting?.isStripePosPay() ?: false -> {
                    selectedBrand.value = if (terminalConfig?.brand == "Stripe") "" else "Stripe"
                }

                paymentSetting?.isAdyenPosPay() ?: false -> {
                    selectedBrand.value = if (terminalConfig?.brand == "Adyen") "" else "Adyen"
                }

                paymentSetting?.isRMTerminalCardPay() ?: false -> {
                    selectedBrand.value = if (terminalConfig?.brand == "RM") "" else "RM"
                }

                paymentSetting?.isGHLEcrPay() ?: false -> {
                    selectedBrand.value = if (terminalConfig?.brand == "GHL") "" else "GHL"
                }

                paymentSetting?.isWalLeePay() ?: false -> {
                    selectedBrand.value = if (terminalConfig?.brand == "WalLee") "" else "WalLee"
                }
            }

            // The message is refreshed before initTerminal, so the brand prompt appears without
            // waiting for the terminal connection.
            updateMessage()
            initTerminal()
        }
    }

    /**
     * Starts the printer load, then recomputes printer states on every event from the shared flow
     * until viewModelScope is cancelled.
     */
    private fun observeDeviceEvents() {
        loadPrinterList()

        viewModelScope.launch {
            EventFlowHolder.flow.collect {
                updatePrinterStates()
            }
        }
    }

    fun connectPrinter(printerEntity: PrinterEntity) {
        viewModelScope.launch {
            // Dispatches only the given printer; the callback refreshes the whole state map,
            // including the overall printersConnected flag.
            ReceiptPrinter.dispatchAsync(listOf(printerEntity)) { updatePrinterStates() }
        }
    }

}
