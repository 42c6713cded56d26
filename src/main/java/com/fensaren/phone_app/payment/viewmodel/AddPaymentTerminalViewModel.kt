/*
 * Backs the screen that adds, connects and removes the current user's card payment terminal. On
 * create, `loadTerminalConfig` reads the kiosk payment setting. For brands that use a device list,
 * it fetches the user's pay devices and preselects the stored one; otherwise it fills the manual
 * IP and port form from the stored config or from defaults. `connectByPaymentSetting` then either
 * stores the selected device through `saveTerminal`, or runs `validateAndConnect`, which connects
 * through the PAX or Ady manager, binds payments_hub terminals and stores the config.
 * `bindTerminal` unbinds a payments_hub terminal and clears the stored config, and each successful
 * path finishes the activity.
 */
package com.fensaren.phone_app.payment.viewmodel

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.repository.getPayDeviceList
import com.fensaren.data.pay.pax_si.AdyPaxSiPayManager
import com.fensaren.data.pay.pax_si.model.PaxInitResponse
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.hasStatePaymentTerminalBrandList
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
import com.fensaren.data.shop.repository.unbindThirdPartyTerminal
import com.fensaren.data.shop.model.KioskSettingPaymentSettingModel
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_app.MerchantApplication
import com.fensaren.phone_app.R

import dagger.hilt.android.lifecycle.HiltViewModel

import kotlinx.coroutines.Dispatchers

import javax.inject.Inject

import kiosk.theme.KioskThemeManager

import app.payment.PaymentChannelNames
import app.payment.pax.PaxTerminalManager

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import cache.CacheRefresher

@HiltViewModel
class AddPaymentTerminalViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val checkoutRepository: CheckoutRepository,
) : ViewModel(), DefaultLifecycleObserver {
    /**
     * Compose state the page reads. Each setter below writes these values and the page re-renders
     * from them.
     */
    val loading = mutableStateOf(false)
    val name = mutableStateOf("")
    val brand = mutableStateOf("")
    val connectType = mutableStateOf("")

    /**
     * The four IPv4 octets as typed. `getIpAddress` joins and checks them, and
     * `loadTerminalConfig` fills them back from a stored ip.
     */
    val ip1 = mutableStateOf("")
    val ip2 = mutableStateOf("")
    val ip3 = mutableStateOf("")
    val ip4 = mutableStateOf("")
    /**
     * Starts as the Pax default port. `loadTerminalConfig` switches it to 8443 when the setting is
     * Ady and no config is stored.
     */
    val port = mutableStateOf("10009")
    /**
     * Stays true until a stored config is found for the user. It is updated on both the success
     * and the failure path of the device load.
     */
    val noConfig = mutableStateOf(true)
    /**
     * True when the setting is PAX bank card or Ady, the two brands configured by IP and port
     * rather than from the device list.
     */
    val paxCardPay = mutableStateOf(false)

    /**
     * Replaced on each successful device load. It holds the rows the user can pick from for
     * device-list brands.
     */
    var devices = mutableStateListOf<PayDeviceListItemModel>()
    /**
     * Must be set before `saveTerminal` will store anything. `loadDevices` presets it to the
     * device matching the stored config.
     */
    var selectedDevice = mutableStateOf<PayDeviceListItemModel?>(null)

    val processing = mutableStateOf(false)
    /**
     * Set around the terminal connect and the server unbind. A page can use it to block repeated
     * taps while a call runs.
     */
    val busy = mutableStateOf(false)

    /**
     * Created on first use and kept for the life of the view model, so repeated connects reuse one
     * manager.
     */
    private val payManager by lazy { PaxTerminalManager() }
    private val adyManager by lazy { AdyPaxSiPayManager() }


    /**
     * The checks run in the same order as in `loadTerminalConfig`. The brand name saved here
     * therefore belongs to the device list that was loaded for the same setting. Any other
     * setting, including a missing one, falls through to manual IP entry.
     */
    fun connectByPaymentSetting(activity: Activity) {
        val ps = KioskThemeManager.setting?.payment_setting
        when {
            ps != null && isDejavooSpinPay(ps) -> {
                saveTerminal(activity, "Dejavoo")
            }

            ps != null && isDimePosPay(ps) -> {
                saveTerminal(activity, "Dime")
            }

            ps != null && isStripePosPay(ps) -> {
                saveTerminal(activity, "Stripe")
            }

            ps != null && isAdyenPosPay(ps) -> {
                saveTerminal(activity, "Adyen")
            }

            ps != null && isRMTerminalCardPay(ps) -> {
                saveTerminal(activity, "RM")
            }

            ps != null && isGHLEcrPay(ps) -> {
                saveTerminal(activity, "GHL")
            }

            ps != null && isWalLeePay(ps) -> {
                saveTerminal(activity, "WalLee")
            }

            else -> {
                validateAndConnect(activity)
            }
        }
    }

    /**
     * Checks name, then IP, then port, and stops at the first problem with a single toast. Nothing
     * is connected or saved until all three pass.
     */
    fun validateAndConnect(activity: Activity) {
        if (name.value.isBlank()) {
            ToastUtils.showShort(R.string.payment_terminal_input_name)
            return
        }

        // A blank result also covers a malformed address, since `getIpAddress` returns "" when the
        // octets fail its pattern.
        if (getIpAddress().isBlank()) {
            ToastUtils.showShort(R.string.payment_terminal_check_ip)
            return
        }

        if (port.value.isBlank()) {
            ToastUtils.showShort(R.string.payment_terminal_check_port)
            return
        }
        connectTerminal(ip = getIpAddress(),
            port = port.value,
            onFailure = {
                ToastUtils.showShort(R.string.pax_connect_fail_tips)
            },
            onSuccess = { deviceInfo ->
                viewModelScope.launch {
                    val uid = CacheRefresher.getUserId(userRepository)
                    // Brand "Ady" maps to platform "ady" with method "card_present". Every other
                    // brand maps to "payments_hub" with "pax_si".
                    val requestPlatform = if (brand.value == "Ady") {
                        "ady"
                    } else {
                        "payments_hub"
                    }

                    val paymentMethod = if (brand.value == "Ady") {
                        "card_present"
                    } else {
                        "pax_si"
                    }
                    val ip = getIpAddress()
                    // payments_hub terminals are bound on the server before the config is saved
                    if (requestPlatform == "payments_hub") {
                        // The serial comes from the PAX init response. On the Ady path
                        // `connectTerminal` passes null, but that path never reaches this bind.
                        val bindRes = shopRepository.bindThirdPartyTerminal(
                            ThirdPartyTerminalItemModel(
                                user_id = uid,
                                ip = ip,
                                method = paymentMethod,
                                platform = requestPlatform,
                                port = port.value,
                                sn = deviceInfo?.sn ?: "",
                                name = name.value,
                                brand = brand.value,
                                device_id = DeviceUtils.getUniqueDeviceId(),

                                )
                        )

                        // A failed bind returns before the config is saved, so the screen stays
                        // open and nothing is stored.
                        if (bindRes.isFailure) {
                            ToastUtils.showShort(R.string.kiosk_network_error)
                            return@launch
                        }
                    }

                    // `terminalId` keeps the serial from the connect step. `bindTerminal` later
                    // sends it back when unbinding.
                    shopRepository.savePaymentTerminalConfig(
                        uid, PaymentTerminalConfigModel(
                            name = name.value,
                            brand = brand.value,
                            connectType = connectType.value,
                            ip = ip,
                            port = port.value,
                            terminalId = deviceInfo?.sn,
                            platform = requestPlatform,
                            method = paymentMethod,
                        )
                    )
                    activity.finish()
                }
            })
    }

    /**
     * Stores the chosen device rather than a typed address. The device id goes into the `ip` field
     * and the port is left empty, which is why `loadDevices` matches devices by comparing
     * `device_id` with the stored `ip`.
     */
    fun saveTerminal(
        activity: Activity, brand: String
    ) {
        if (selectedDevice.value == null) {
            ToastUtils.showShort(R.string.payment_terminal_select_device)
            return
        }
        viewModelScope.launch {
            val uid = CacheRefresher.getUserId(userRepository)
            shopRepository.savePaymentTerminalConfig(
                uid, PaymentTerminalConfigModel(
                    name = selectedDevice.value?.name ?: "",
                    brand = brand,
                    connectType = PaymentChannelNames.channelDisplayName(selectedDevice.value?.requestPlatform),
                    ip = selectedDevice.value?.device_id ?: "",
                    port = "",
                    description = selectedDevice.value?.description,
                    model = selectedDevice.value?.model,
                    platform = selectedDevice.value?.platform,
                    method = selectedDevice.value?.method,
                    hasState = hasStatePaymentTerminalBrandList.contains(brand),
                )
            )
            activity.finish()
        }
    }

    /**
     * Only one of the two callbacks runs per call, and `busy` is cleared after it. The Ady branch
     * calls `onSuccess` with null; the PAX branch passes the init response.
     */
    fun connectTerminal(
        context: Context = MerchantApplication.appContext,
        ip: String,
        port: String,
        onFailure: () -> Unit,
        onSuccess: (PaxInitResponse?) -> Unit
    ) {
        viewModelScope.launch {
            busy.value = true
            if (brand.value == "Ady") {
                adyManager.configure(
                    ip = ip,
                    port = port,
                    terminalId = DeviceUtils.getUniqueDeviceId()
                )
                val res = adyManager.connect()
                // Success needs both a successful result and a value of true. A failed result and
                // a false value both go to `onFailure`.
                if (res.getOrNull() == true) {
                    onSuccess(null)
                } else {
                    onFailure()
                }

            } else {
                // The address is handed to the manager first, and `initPosLink` then performs the
                // handshake whose result decides the callback.
                payManager.connectTerminal(ip, port)
                val res = payManager.initPosLink(context)

                if (res.isSuccess) {
                    onSuccess(res.getOrNull())
                } else {
                    onFailure()
                }
            }
            busy.value = false

        }

    }

    /**
     * Removes the stored terminal. For payments_hub configs it first asks the server to unbind the
     * stored `terminalId` for this device.
     */
    fun bindTerminal(activity: Activity) {
        viewModelScope.launch {
            val uid = CacheRefresher.getUserId(userRepository)
            val config = shopRepository.getPaymentTerminalConfig(uid)

            if (config?.platform == "payments_hub") {
                busy.value = true
                val ipRes = shopRepository.unbindThirdPartyTerminal(
                    user_id = uid,
                    terminalId = config.terminalId ?: "",
                    android_id = DeviceUtils.getUniqueDeviceId(),
                    method = config.platform ?: "payments_hub"
                )
                busy.value = false

                // An unbind failure only shows a toast. The local config is still cleared and the
                // activity still finishes.
                if (ipRes.isFailure) {
                    ToastUtils.showShort(R.string.kiosk_network_error)
                }
            }
            shopRepository.clearPaymentTerminalConfig(uid)
            activity.finish()
        }
    }

    /** The delete button asks first: the page shows its confirm dialog while loading is set. */
    fun showDeleteDialog() {
        loading.value = true
    }

    fun getIpAddress(): String {
        val sb = StringBuffer()
        sb.append(ip1.value).append(".").append(ip2.value).append(".").append(ip3.value).append(".")
            .append(ip4.value)
        val pattern =
            "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"
        return if (sb.toString().matches(Regex(pattern))) {
            sb.toString()
        } else {
            ""
        }
    }

    /**
     * Runs only when this object is added as an observer of a lifecycle owner. Without that
     * registration, the form and the device list are never filled.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        loadTerminalConfig()
    }

    /**
     * Loads the payment devices of the given platform and method and selects the configured one.
     * */
    private fun loadDevices(
        requestPlatform: String,
        requestPaymentMethod: String,
    ) {
        viewModelScope.launch {
            val uid = CacheRefresher.getUserId(userRepository)
            val res = checkoutRepository.getPayDeviceList(uid, requestPlatform, requestPaymentMethod)
            if (res.isSuccess) {
                devices.clear()
                res.getOrThrow().forEach {
                    // `ipos_pays` rows are kept only when their method is "spin". Rows from every
                    // other platform are kept as returned.
                    if (it.platform == "ipos_pays" && it.method != "spin") {
                        // skip no spin
                    } else {
                        devices.add(it)
                    }
                }
                // Reads the stored config after the list is filled. Matching needs both: a device
                // is preselected only when its `device_id` equals the stored `ip`. When several
                // rows match, the first one wins.
                withContext(Dispatchers.Default) {
                    val uid = CacheRefresher.getUserId(userRepository)
                    val config =
                        shopRepository.getPaymentTerminalConfig(uid)
                    noConfig.value = config == null

                    val filter = devices.filter {
                        it.device_id == config?.ip
                    }
                    if (filter.isNotEmpty()) {
                        selectedDevice.value = filter[0]
                    }
                }
            } else {
                val uid = CacheRefresher.getUserId(userRepository)
                val config = shopRepository.getPaymentTerminalConfig(uid)
                noConfig.value = config == null
            }
        }
    }


    /**
     * Picks one of two page modes from the payment setting. Device-list brands call `loadDevices`
     * with a fixed platform and method pair, for example Dime gives ("dime", "pos") and WalLee
     * gives ("2pos", "pos"). All other settings fill the manual IP form.
     */
    private fun loadTerminalConfig() {
        viewModelScope.launch {
            val ps = KioskThemeManager.setting?.payment_setting
            paxCardPay.value =
                ps != null && (isPaxBankCardPay(ps) || isAdyPay(ps))
            when {
                ps != null && isDejavooSpinPay(ps) -> {
                    loadDevices("ipos_pays", "spin")
                }

                ps != null && isDimePosPay(ps) -> {
                    loadDevices("dime", "pos")
                }

                ps != null && isStripePosPay(ps) -> {
                    loadDevices("stripe", "pos")
                }

                ps != null && isAdyenPosPay(ps) -> {
                    loadDevices("adyen", "pos")
                }

                ps != null && isRMTerminalCardPay(ps) -> {
                    loadDevices("rm", "terminal_card")
                }

                ps != null && isGHLEcrPay(ps) -> {
                    loadDevices("ghl", "ecr")
                }

                ps != null && isWalLeePay(ps) -> {
                    loadDevices("2pos", "pos")
                }

                else -> {
                    val uid = CacheRefresher.getUserId(userRepository)
                    val config: PaymentTerminalConfigModel? =
                        shopRepository.getPaymentTerminalConfig(uid)
                    // With no stored config, only the brand, port and connection type are preset.
                    // Name and IP stay empty for the user to type.
                    if (config == null) {
                        noConfig.value = true
                        val isAdy = ps != null && isAdyPay(ps)
                        brand.value = if (isAdy) "Ady" else "Pax"
                        port.value = if (isAdy) "8443" else "10009"
                        connectType.value =
                            StringUtils.getString(R.string.printer_connect_method_lan)
                    } else {
                        noConfig.value = false
                        name.value = config.name
                        brand.value = config.brand
                        connectType.value = config.connectType
                        // Reads the stored ip as four dot-separated parts, the form getIpAddress
                        // produces. Missing parts are left empty.
                        val ss = config.ip.split(".")
                        ip1.value = ss.getOrElse(0) { "" }
                        ip2.value = ss.getOrElse(1) { "" }
                        ip3.value = ss.getOrElse(2) { "" }
                        ip4.value = ss.getOrElse(3) { "" }
                        port.value = config.port
                    }
                }
            }

        }
    }
}

// The brand checks in the form this screen calls them.
private fun isPaxBankCardPay(ps: KioskSettingPaymentSettingModel) = ps.isPaxBankCardPay()
/**
 * Ady is not among the device-list checks. It only chooses brand "Ady" and port 8443 on the manual
 * path, which then leads to the "ady" platform when saving.
 */
private fun isAdyPay(ps: KioskSettingPaymentSettingModel) = ps.isAdyPay()
private fun isDejavooSpinPay(ps: KioskSettingPaymentSettingModel) = ps.isDejavooSpinPay()
private fun isDimePosPay(ps: KioskSettingPaymentSettingModel) = ps.isDimePosPay()
private fun isStripePosPay(ps: KioskSettingPaymentSettingModel) = ps.isStripePosPay()
private fun isAdyenPosPay(ps: KioskSettingPaymentSettingModel) = ps.isAdyenPosPay()
private fun isRMTerminalCardPay(ps: KioskSettingPaymentSettingModel) = ps.isRMTerminalCardPay()
private fun isGHLEcrPay(ps: KioskSettingPaymentSettingModel) = ps.isGHLEcrPay()
/**
 * The device-list brand checks run in the order they are listed, in both `when` blocks. A setting
 * that matches more than one check takes the first.
 */
private fun isWalLeePay(ps: KioskSettingPaymentSettingModel) = ps.isWalLeePay()
