/*
 * Drives the payment step of checkout. A created payment intent is passed to the repository with
 * fresh success and error callbacks. Failures move `_currencyRate` to "pay_fail" or
 * "select_pay_type" and can offer a retry dialog. A tap-to-pay sale checks NFC and the terminal
 * ids first, then computes the amounts and builds `paxEcrPayingModel`. It must lock the order before
 * it sets `transactionLock` and starts the sale, and the sale's listener then routes each result
 * to applyTapTransaction, resetCheckoutState or applyErrorMessage.
 */
package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import android.content.Intent
import android.nfc.NfcAdapter
import android.provider.Settings
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.pay.dejavoo.tapToPay.TapToPayTransactionModel
import com.fensaren.data.pay.dejavoo.tapToPay.manager.TapToPayManager
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.getCloudPrinterListApiCall
import com.fensaren.data.order.repository.printOrderWithErrorHandling
import com.fensaren.data.order.model.order_type_in_store
import com.fensaren.phone_common.printer.PaperType
import app.receipt.PrintDispatcher
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.hardware_sdk_middleware.printer.MobPrinter
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.utils.CommonUtils
import com.stripe.stripeterminal.external.models.PaymentIntent
import cashbox.CashBoxRepository
import app.payment.pax.PaxTerminalManager
import app.stripe.TerminalManager
import com.stripe.stripeterminal.Terminal
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.model.stripe_payment_type_destination
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.pay.pax_si.AdyPaxSiPayManager
import com.fensaren.data.shop.model.isPaxBankCardPay
import com.fensaren.data.shop.model.isStripeConnectPay
import mathutil.MathUtils
import app.log.ErrorReporter
import app.checkout.awaitEcrPaymentCheck
import app.checkout.unlockEcr
import kiosk.theme.KioskThemeManager
import app.navigation.PhoneOrderNavigator
import dagger.hilt.android.lifecycle.HiltViewModel
import fee.calc.FeeCalculator
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.project_common.utils.PriceFormatter
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import com.fensaren.data.checkout.repository.offlinePayCheckoutOrLog
import com.fensaren.data.checkout.repository.fetchPayDeviceList
import com.fensaren.data.checkout.repository.queryOfflinePayResult
import com.fensaren.data.checkout.repository.pollingStripePayResult
import com.fensaren.data.checkout.model.stripe_pay_status_paid_fail
import com.fensaren.data.checkout.model.stripe_pay_status_paid_finish
import com.fensaren.data.checkout.model.offline_pay_result_status_paid_finish
import com.fensaren.data.checkout.model.offline_pay_result_status_wait_pay
import dialog.DialogConfig
import dialog.ToastHelper
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps checkout payment state such as `payStatusState`, `statusText`, `paxEcrPayingModel` and
 * `tapToPayManager`, which the payment paths below read and change.
 */
@HiltViewModel
class CheckoutViewModel @Inject constructor(
    val printerRepository: PrinterRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
    val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val orderRepository: OrderRepository,
    val checkoutRepository: CheckoutRepository,
    val changeScheduleRepository: ChangeScheduleNetSource,
    val onlinePayRepository: OnlinePayRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /** The receipt printer; set by the DI component after construction. */
    @Inject
    lateinit var mobPrinter: MobPrinter

    /**
     * The step the checkout page shows: "select_pay_type", "select_tip", "scan_code", "card",
     * "check_pay_result_loading", "pay_fail", "pay_success" or "pay_at_cashier_success".
     */
    val payStatusState: MutableState<String> = mutableStateOf("select_pay_type")

    /** Shown as "Prepare pay..." while a payment is being requested. */
    val isLoading: MutableState<Boolean> = mutableStateOf(false)

    /** Shown while an ECR payment is verified with the backend. */
    val isEcrVerifying: MutableState<Boolean> = mutableStateOf(false)

    /** Loading of the order and the shop's payment setting. */
    val cashierStatus: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    /** A payment terminal error to show; blank hides it. */
    val terminalErrorTips: MutableState<String> = mutableStateOf("")

    /** A status line shown with a spinner (awaiting payment, unlocking...); blank hides it. */
    val statusText: MutableState<String> = mutableStateOf("")

    /** Why the last payment failed, shown on the failure view. */
    val payFailReason: MutableState<String> = mutableStateOf("")

    /** Set when the page came back to payment selection from a failed payment. */
    val resumedState: MutableState<Boolean> = mutableStateOf(false)

    /** The payments of a split order; the first one is the amount to pay now. */
    val splitPaymentList = mutableStateListOf<MutableState<CheckoutSplitPaymentInfoModel>>()

    /** The amount still to pay on the order, tip excluded. */
    val unpaidAmountState: MutableState<Long> = mutableStateOf(0L)

    /** The shop's preset tip ratios ("10", "12.5", ...). */
    val tipRatios = mutableStateListOf<String>()

    /** The preset ratio chosen on the tip step; blank when a custom amount or no tip is chosen. */
    val selectedTipRatio: MutableState<String> = mutableStateOf("")

    /** The tip amount of the choice on the tip step. */
    val tipAmountState: MutableState<Long> = mutableStateOf(0L)

    /** True once a tip choice (a ratio, a custom amount or no tip) is made on the tip step. */
    val tipChosenState: MutableState<Boolean> = mutableStateOf(false)

    /** The pay channels the kiosk offers, with their surcharge and dual price settings. */
    val payChannelList = mutableStateListOf<PhonePayChannelListModel>()

    /** True while the credit / debit choice of a card payment is shown. */
    val isCardTypeSelecting: MutableState<Boolean> = mutableStateOf(false)

    /** The order being paid. */
    var orderDetail by mutableStateOf<PhoneParentOrderDetailModel?>(null)

    /** The pay type of the payment in progress ("scan_code", "card_payment", "pay_at_cashier"). */
    var selectedPayType by mutableStateOf("")

    var currentUser: User? = null
        private set

    val user: User?
        get() = currentUser

    val parentOrder: PhoneParentOrderDetailModel?
        get() = orderDetail

    var currentOrderId: String = ""
        private set

    var billId: String = ""
        private set

    /** The amount already paid on the order. */
    val paidAmountState: MutableState<Long> = mutableStateOf(0L)

    val totalPaid: Long
        get() = paidAmountState.value

    var paxEcrPayingModel: PaxEcrPayingModel = PaxEcrPayingModel()

    var tapToPayManager: TapToPayManager? = null

    val transactionLock = AtomicBoolean(false)

    var tempPaymentDataInfo: PaymentSuccessDialogTipsModel? = null

    /** Whether the shop shows dual (cash / card) prices. */
    var isDualPrice: Boolean = false
        private set

    var shopPaymentSetting: ShopPaymentSettingModel? = null
        private set

    /** The card payment that waits for the tip step: pay type, method and card type. */
    private var pendingPayment: Triple<String, String, String>? = null

    private var checkoutJob: Job? = null

    // Hands a created payment intent on to the repository together with the result callbacks
    private class PaymentIntentCallback(
        private val repository: CashBoxRepository,
        private val viewModel: CheckoutViewModel
    ) : (PaymentIntent) -> Unit {

        /**
         * Implementing the function type lets an instance be passed wherever a (PaymentIntent) ->
         * Unit callback is expected, and each call is forwarded unchanged.
         */
        override fun invoke(createPaymentIntent: PaymentIntent) {
            onPaymentIntentCreated(createPaymentIntent)
        }

        private fun onPaymentIntentCreated(createPaymentIntent: PaymentIntent) {
            // New success and error callback objects are built for every intent. Both share the
            // same repository and view model, so results land back on this view model's state.
            repository.processPaymentIntent(
                pi = createPaymentIntent,
                onSucceed = PaymentSuccessCallback(repository, viewModel),
                onError = PaymentErrorCallback(viewModel)
            )
        }
    }

    /**
     * Picks a failure path by the error's type. recordFound only matters for the ECR-not-found
     * abort, and submitAgain only chooses which retry the confirm button starts.
     */
    private fun payErrorDialogCoroutine(
        error: Throwable,
        recordFound: Boolean,
        submitAgain: Boolean,
        orderId: String
    ) {
        // ECR-not-found errors are handed to EcrPaymentHelper. Its retry lambda only sets
        // "pay_fail"; its abort lambda branches on recordFound.
        if (error is PaxReportEcrNotFoundException) {
            unlockEcr(
                onFailure = { payStatusState.value = "pay_fail" },
                onSuccess = {
                    if (recordFound) {
                        // A record was found, so the state stays at failure. When none is found,
                        // the branch below returns to "select_pay_type" so another payment type
                        // can be picked, and each branch passes its own string resource.
                        payStatusState.value = "pay_fail"
                        ToastUtils.showLong(R.string.ecr_no_payment_record_found)
                    } else {
                        payStatusState.value = "select_pay_type"
                        ToastUtils.showLong(R.string.ecr_no_payment_record_found1)
                    }
                }
            )
        } else {
            // Set before the dialog opens, so the state is failure whatever the user answers.
            payStatusState.value = "pay_fail"
            // Back press and outside taps are disabled, so only confirm or cancel closes it. Both
            // log the error's class name with forceReport, differing only in "phase", and cancel
            // goes on to launchCheckoutJob.
            ToastHelper.showDialog(
                DialogConfig(
                    title = StringUtils.getString(R.string.common_notice),
                    message = StringUtils.getString(R.string.ecr_no_response_tips_1),
                    detail = StringUtils.getString(R.string.ecr_no_response_tips_2),
                    confirmText = StringUtils.getString(R.string.common_yes),
                    cancelText = StringUtils.getString(R.string.common_no),

                    properties = DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    ),
                    onConfirm = {
                        ErrorReporter.report(
                            "Exception", mapOf(
                                "func" to "handleRetryPayError",
                                "phase" to "Confirm",
                                "error" to error.javaClass.simpleName
                            ),
                            upload = true
                        )
                        if (submitAgain) {
                            // Both retries receive the same orderId and true, and submitAgain
                            // alone decides between them.
                            updatePayStatus(orderId, true)
                        } else {
                            startTerminalPayment(orderId, true)
                        }
                    },
                    onCancel = {
                        ErrorReporter.report(
                            "Exception", mapOf(
                                "func" to "handleRetryPayError",
                                "phase" to "Cancel",
                                "error" to error.javaClass.simpleName
                            ),
                            upload = true
                        )
                        cancelPayment()
                    }
                )
            )
        }
    }

    /**
     * A null or blank message, for example "  ", is skipped, but resetPayState runs in every case.
     */
    private fun showMessageAndResetCoroutine(message: String?) {
        message?.takeIf { it.isNotBlank() }?.let { ToastUtils.showShort(it) }
        resetPayState()
    }

    /**
     * Each precondition failure below clears the requesting state before returning, so no sale
     * starts.
     */
    private suspend fun tapToPayCheckoutCoroutine(activity: Activity, tpn: String, merchantCode: String) {
        // The Android platform returns null here when the device has no NFC hardware.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        if (nfcAdapter == null) {
            setRequestingState(false)
            ToastUtils.showShort(R.string.tap_nfc_not_supported)
            return
        }
        if (!nfcAdapter.isEnabled) {
            setRequestingState(false)
            ToastUtils.showShort(R.string.tap_enable_nfc)
            // Opens the system NFC settings screen. The method still returns, and nothing here
            // resumes the sale afterwards.
            ActivityUtils.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
            return
        }
        // Both tpn and merchantCode must be non-empty.
        if (tpn.isEmpty() || merchantCode.isEmpty()) {
            setRequestingState(false)
            ToastUtils.showShort("tpn|merchantCode is empty")
            return
        }

        statusText.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)

        // Only the first fee detail drives the amounts, and a missing fee amount counts as 0.
        val feeDetailsTop = splitPaymentList.first()
        // This is the part still owed: the fee amount is the unpaid amount and the tip, so what is
        // already paid (paidAmountState) is not taken off it again.
        val amountCentNext = MathUtils.atLeast(feeDetailsTop.value.amount ?: 0L, 0L)
        // The part still owed is divided by 100, and the result's string form is
        // the amount handed to sale.
        val totalAmount = FeeCalculator.divide(BigDecimal.valueOf(amountCentNext), BigDecimal.valueOf(100)).toString()

        // A missing user or shopId looks up "", and a missing config leaves ecrname empty.
        val paymentTerminalConfigModel = shopRepository.getPaymentTerminalConfig(currentUser?.shopId ?: "")
        // The remaining part is the requested amount. The tpn is the device serial, and each
        // attempt gets a new reference number.
        paxEcrPayingModel = PaxEcrPayingModel(
            orderId = orderDetail?.id ?: currentOrderId,
            requestTransactionAmount = amountCentNext,

            requestEcrReferenceNumber = CommonUtils.generateId(),

            deviceSn = tpn,
            deviceName = paymentTerminalConfigModel?.name ?: "",
            payChannel = feeDetailsTop.value.enum,
            paySubChannel = feeDetailsTop.value.method_enum
        )
        // The order lock must succeed before the transaction flag is set or the terminal is
        // contacted. On failure the state becomes "pay_fail" and the error is reported.
        if (!awaitEcrPaymentCheck(this, paxEcrPayingModel)) {
            setRequestingState(false)
            statusText.value = ""
            payStatusState.value = "pay_fail"
            val description = StringUtils.getString(R.string.ecr_failed_lock_order)
            notifyErrorDefault(CommonApiException(description))
            return
        }
        transactionLock.set(true)
        tapToPayManager = TapToPayManager.getInstance(
            tapToPayTpn = tpn,
            tapToPayMerchantCode = merchantCode,
            shopRepository = shopRepository,
        )
        // The safe call skips the sale if no manager is returned. Using viewModelScope ties the
        // sale's coroutine work to this view model's lifetime.
        tapToPayManager?.sale(
            activity = activity,
            scope = viewModelScope,
            amount = totalAmount,
            paxEcrPayingModel = paxEcrPayingModel,
            callback = object : TapToPayManager.TransactionListener {
                override fun onSuccess(saleJson: JSONObject?) {
                    // A null model means the sale JSON could not be parsed. That case is reported
                    // with the raw JSON and call stack, and the checkout is then reset.
                    val model = TapToPayTransactionModel.fromSaleJson(saleJson)
                    if (model != null) {
                        applyTapTransaction(model)
                    } else {
                        ErrorReporter.report(
                            "DejavooTapToPay", mapOf(
                                "func" to "tapToPayCheckout.onSuccess",
                                "error" to "parse response failed",
                                "shop_id" to (currentUser?.shopId ?: ""),
                                "order_id" to (orderDetail?.id ?: ""),
                                "raw_json" to (saleJson?.toString() ?: ""),
                                "call_stack" to ErrorReporter.stackTrace()
                            ),
                            upload = true
                        )
                        resetCheckoutState()
                    }
                }

                override fun onError(errorMessage: String) {
                    // Errors are matched by exact message text, so any change in the manager's
                    // wording sends them to the default branch.
                    when (errorMessage) {
                        "Tap to Pay transaction is in progress" -> {
                            // An attempt that is already in progress keeps the requesting state on
                            // instead of resetting. Its notice is posted on the main dispatcher.
                            setRequestingState(true)
                            viewModelScope.launch(Dispatchers.Main) {
                                ToastUtils.showShort(R.string.tap_to_pay_in_progress)
                            }
                        }

                        "Tap to Pay transaction timed out" -> {
                            // A timeout only resets the checkout and shows no error text.
                            resetCheckoutState()
                        }

                        else -> {
                            // Any other message is passed to applyErrorMessage.
                            applyErrorMessage(errorMessage)
                        }
                    }
                }
            }
        )
    }

    // ---- Loading the order ----

    /**
     * Loads the signed-in user, the shop's payment setting and the order, then shows the payment
     * methods. Without an order the loading overlay stays up.
     */
    fun initCheckout(activity: Activity, orderId: String, billId: String) {
        currentOrderId = orderId
        this.billId = billId
        checkoutJob?.cancel()
        checkoutJob = viewModelScope.launch {
            cashierStatus.value = LoadState.Loading
            val user = userRepository.getUser()?.user
            currentUser = user
            if (user != null) {
                applyShopSettings(user)
                loadOrder(orderId)
            }
            payStatusState.value = "select_pay_type"
            cashierStatus.value = if (orderDetail != null) LoadState.Completed else LoadState.Error
            resumeEcrPayment()
        }
    }

    /**
     * An order still locked to the kiosk's terminal (the kiosk stopped during a sale): the sale it
     * was locked with is looked for on that terminal.
     */
    private suspend fun resumeEcrPayment() {
        val paying = orderDetail?.payingInfo?.takeIf { it.isNotBlank() } ?: return
        paxEcrPayingModel = GsonUtils.fromJson(paying, PaxEcrPayingModel::class.java)
        val config = shopRepository.getPaymentTerminalConfig(currentUser?.shopId.orEmpty()) ?: return
        InitPaymentTerminalRunner(config, this).run()
    }

    /** Fetches the order and takes its paid and unpaid amounts. */
    suspend fun loadOrder(orderId: String) {
        val shopId = currentUser?.shopId ?: return
        orderRepository.fetchOrderDetail(shop_id = shopId, id = orderId)
            .onSuccess { detail ->
                orderDetail = detail
                val payment = detail.payment?.getPaymentInfo()
                paidAmountState.value = payment?.paid_amount ?: 0L
                unpaidAmountState.value = payment?.unpaid_amount ?: payment?.payable_amount ?: 0L
            }
            .onFailure { notifyErrorDefault(it) }
    }

    fun refreshOrder() {
        viewModelScope.launch { loadOrder(currentOrderId) }
    }

    fun setSplitAmount(amount: Long) {
        paidAmountState.value = amount
    }

    fun setShopPaymentSetting(setting: ShopPaymentSettingModel) {
        shopPaymentSetting = setting
        payChannelList.clear()
    }

    /** Dual (cash / card) prices are shown only when the shop turns them on. */
    fun updateDualPrice(enabled: Boolean) {
        isDualPrice = enabled
    }

    // ---- Choosing how to pay ----

    /** The card tile first asks credit or debit when the shop's card channel takes debit cards. */
    fun needCardTypeSelection(): Boolean =
        payChannelList.any { it.method_enum == KioskThemeManager.setting?.payment_setting?.bank_card_method && it.isDebitEnabled }

    fun openCardTypeSelection() {
        isCardTypeSelecting.value = true
    }

    /** Back from the credit / debit choice to the payment methods. */
    fun resetPaymentState() {
        isCardTypeSelecting.value = false
    }

    fun startPayment(activity: Activity, payType: String, method: String) {
        when (payType) {
            "pay_at_cashier" -> payAtCashier()
            else -> startCardPayment(activity, payType, method, "")
        }
    }

    /**
     * Starts a card or scan-code payment. When the shop takes tips, the tip step comes first and
     * addTipAndPay goes on from there.
     */
    fun startCardPayment(activity: Activity, payType: String, method: String, cardType: String) {
        isCardTypeSelecting.value = false
        selectedPayType = payType
        if (tipRatios.isNotEmpty() && pendingPayment == null) {
            pendingPayment = Triple(payType, method, cardType)
            clearTipChoice()
            payStatusState.value = "select_tip"
            return
        }
        pendingPayment = null
        payStatusState.value = if (payType == "scan_code") "scan_code" else "card"
        if (payType != "scan_code") {
            val setting = KioskThemeManager.setting?.payment_setting
            if (setting?.bank_card_platform == "ipos_pays" && setting.bank_card_method == "tap_to_pay") {
                startTapToPay(activity)
            } else {
                startTerminalPayment(currentOrderId)
            }
        }
    }

    /**
     * Pay at the cashier: the order stays unpaid, and the guest takes the meal number to the
     * cashier.
     */
    private fun payAtCashier() {
        selectedPayType = "pay_at_cashier"
        payStatusState.value = "pay_at_cashier_success"
    }

    // ---- Tips ----

    /** The ratio as it is shown: "10.0" and "10" both show "10", "12.50" shows "12.5". */
    fun normalizeRate(raw: String): String =
        raw.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: raw

    /**
     * The tip a preset ratio gives on the amount to pay, rounded to the shop's currency. The
     * percentage goes to the calculator with two decimals ("15" as "15.00").
     */
    fun parseRateToFee(rate: String): Long {
        val percent = rate.toBigDecimalOrNull() ?: return 0L
        val currencySetting = CurrencySetting(PriceFormatter.decimalPlaces, PriceFormatter.decimalSeparator)
        val value = percent.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
            .replace('.', currencySetting.decimal_separator)
        return FeeCalculator.calcTipsAmount("percent", value, currencySetting = currencySetting, total_price = payableAmount())
    }

    fun selectRate(rate: String) {
        selectedTipRatio.value = rate
        tipAmountState.value = parseRateToFee(rate)
        tipChosenState.value = true
    }

    fun selectAmount(amount: Long) {
        selectedTipRatio.value = ""
        tipAmountState.value = amount
        tipChosenState.value = true
    }

    fun selectFullPayment() {
        selectedTipRatio.value = ""
        tipAmountState.value = 0L
        tipChosenState.value = true
    }

    /** The chosen tip goes with the payment that waited for the tip step. */
    fun addTipAndPay(activity: Activity) {
        if (!tipChosenState.value) {
            ToastUtils.showShort(R.string.checkout_tip_option_required)
            return
        }
        val (payType, method, cardType) = pendingPayment ?: return
        paxEcrPayingModel = paxEcrPayingModel.copy(requestTipAmount = tipAmountState.value)
        startCardPayment(activity, payType, method, cardType)
    }

    /** The tip of the payment in progress. */
    val tipAmount: Long
        get() = tipAmountState.value

    private fun clearTipChoice() {
        selectedTipRatio.value = ""
        tipAmountState.value = 0L
        tipChosenState.value = false
    }

    /** The amount the current payment is for: the first split payment, else the unpaid amount. */
    private fun payableAmount(): Long =
        splitPaymentList.firstOrNull()?.value?.amount ?: unpaidAmountState.value

    // ---- Leaving the payment ----

    /** Back to the payment methods, dropping the tip step and the waiting payment. */
    fun resetPayState() {
        pendingPayment = null
        clearTipChoice()
        setRequestingState(false)
        isCardTypeSelecting.value = false
        payStatusState.value = "select_pay_type"
    }

    fun resetCheckoutState() {
        setRequestingState(false)
        transactionLock.set(false)
        statusText.value = ""
        splitPaymentList.clear()
        payStatusState.value = "select_pay_type"
    }

    fun setRequestingState(requesting: Boolean) {
        isLoading.value = requesting
    }

    fun clearSelectedPayments() {
        splitPaymentList.clear()
        resetPayState()
    }

    /** Ends a card payment that is still waiting on the reader or terminal. */
    fun finishStripePayment() {
        transactionLock.set(false)
        setRequestingState(false)
    }

    /** Gives up the payment: the kiosk order is cancelled and the kiosk goes back home. */
    fun cancelPayment(onDone: () -> Unit = {}) {
        finishStripePayment()
        cancelKioskOrder(onDone)
    }

    /** Cancels the order on the backend, then goes back to the ordering screen. */
    fun cancelKioskOrder(onDone: () -> Unit) {
        viewModelScope.launch {
            val shopId = currentUser?.shopId.orEmpty()
            orderRepository.cancelOrder(shop_id = shopId, type = "kiosk_cancel", order_id = currentOrderId, reason = "kiosk_cancel")
                .onFailure { ErrorReporter.report("Exception", mapOf("func" to "cancelKioskOrder", "error" to it.javaClass.simpleName)) }
            onDone()
            PhoneOrderNavigator.navigateToPlaceOrder(null, null, true, true)
        }
    }

    /** After payment (or pay at cashier): tells the ordering screen and goes back to it. */
    fun backToHomePage() {
        viewModelScope.launch { PaySuccessEmitter().run() }
    }

    // ---- Results of a payment ----

    fun notifyErrorDefault(error: Throwable) {
        val message = error.message
        if (!message.isNullOrBlank()) ToastUtils.showShort(message)
    }

    fun showErrorMessageDefault() {
        payStatusState.value = "pay_fail"
    }

    /** The terminal's approved sale is booked with the backend before the success shows. */
    fun showSuccessDialogDefault(model: PaymentSuccessDialogTipsModel) {
        tempPaymentDataInfo = model
        viewModelScope.launch {
            bookTerminalPayment(paxEcrPayingModel.checkoutRecordId.ifEmpty { paxEcrPayingModel.requestEcrReferenceNumber })
        }
    }

    fun reportPayError(error: Throwable) {
        payFailReason.value = error.message.orEmpty()
        ErrorReporter.report("Exception", mapOf("func" to "reportPayError", "error" to error.javaClass.simpleName), upload = true)
    }

    fun applyErrorMessage(message: String) {
        transactionLock.set(false)
        statusText.value = ""
        showMessageAndResetCoroutine(message)
    }

    fun applyTapTransaction(model: TapToPayTransactionModel) {
        viewModelScope.launch { handleTapToPayResponse(model) }
    }

    // ---- Card and scan-code payments through the shop's terminal ----

    /**
     * Sends the card payment to the kiosk's terminal and waits for its result: the Stripe reader
     * and the PAX terminal are driven from here, other terminals by the backend.
     */
    fun startTerminalPayment(orderId: String, retrySelectTerminal: Boolean = false, resumed: Boolean = false) {
        val setting = KioskThemeManager.setting?.payment_setting
        when {
            setting?.isStripeConnectPay() == true -> startStripePayment()
            setting?.isPaxBankCardPay() == true -> startPaxPayment()
            else -> submitTerminalPay(authCode = "")
        }
    }

    /** The PAX terminal of the kiosk's terminal setting; one per checkout, so its address stays set. */
    private val paxTerminal by lazy { paxTerminalFactory() }

    fun getPaymentServiceFrom(): PaxTerminalManager = paxTerminal

    val paxSiPayManager: AdyPaxSiPayManager by lazy { PaxSiManagerFactory() }

    /** A terminal payment that failed: the retry / cancel choice, or the ECR record lookup. */
    suspend fun reportPayFailure(orderId: String, error: Throwable, isDebit: Boolean, isRetry: Boolean) =
        handlePayErrorDialog(error, isDebit, isRetry, orderId)

    /** A pre-checkout of the amount to pay: the record the terminal's payment is booked on. */
    private suspend fun preCheckoutRecord(shopId: String): String? =
        checkoutRepository.preCheckout(PreCheckoutModel(amount = payableAmount()), shopId, currentOrderId)
            .onFailure { failPayment(it.message) }
            .getOrNull()?.checkoutRecordId

    /**
     * A card payment on the kiosk's Stripe reader: the reader's payment intent carries the
     * pre-checkout, and the backend is asked for the result once the reader has confirmed it.
     */
    private fun startStripePayment() {
        checkoutJob?.cancel()
        checkoutJob = viewModelScope.launch {
            setRequestingState(true)
            val record = preCheckoutRecord(currentUser?.shopId.orEmpty())
            setRequestingState(false)
            if (record == null) return@launch
            // A kiosk whose reader was never set up has no SDK yet: the intent then fails as not connected.
            if (!Terminal.isInitialized()) TerminalManager.initTerminal(Utils.getApp())
            val token = TerminalManager.connectionToken
            val amount = payableAmount() + tipAmount
            val destination = token?.payment_type == stripe_payment_type_destination
            TerminalManager.createPaymentIntent(
                amount, PriceFormatter.currencyCode, if (destination) token?.account_id else null,
                if (destination) token?.account_id else null, TerminalManager.calculateApplicationFee(token?.application_fee_info, amount),
                mapOf("pre_checkout_id" to record, "order_id" to currentOrderId),
                CreatePaymentIntentCallback(TerminalManager, this@CheckoutViewModel), CreatePaymentErrorCallback(this@CheckoutViewModel),
            )
        }
    }

    /**
     * A card sale on the PAX terminal of the kiosk's terminal setting. The order is locked to the
     * terminal first; an approved sale is reported to the backend.
     */
    private fun startPaxPayment() {
        checkoutJob?.cancel()
        checkoutJob = viewModelScope.launch {
            setRequestingState(true)
            val shopId = currentUser?.shopId.orEmpty()
            val config = shopRepository.getPaymentTerminalConfig(shopId)
            val pax = getPaymentServiceFrom()
            pax.connectTerminal(config?.ip, config?.port)
            val terminal = pax.initPosLink(Utils.getApp()).getOrElse {
                setRequestingState(false)
                return@launch failPayment(it.message)
            }
            val record = preCheckoutRecord(shopId) ?: return@launch setRequestingState(false)
            val setting = KioskThemeManager.setting?.payment_setting
            paxEcrPayingModel = PaxEcrPayingModel(
                orderId = currentOrderId, checkoutRecordId = record, requestEcrReferenceNumber = CommonUtils.generateId(),
                requestTransactionAmount = payableAmount(), requestTipAmount = tipAmount, currency = PriceFormatter.currencyCode,
                deviceSn = terminal.sn, deviceName = config?.name.orEmpty(), deviceIp = config?.ip.orEmpty(), devicePort = config?.port.orEmpty(),
                payChannel = setting?.bank_card_platform, paySubChannel = setting?.bank_card_method,
            )
            if (!awaitEcrPaymentCheck(this@CheckoutViewModel, paxEcrPayingModel)) {
                setRequestingState(false)
                return@launch failPayment(StringUtils.getString(R.string.ecr_failed_lock_order))
            }
            setRequestingState(false)
            statusText.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
            pax.pay("1", paxEcrPayingModel)
                .onSuccess { bookTerminalPayment(record) }
                .onFailure {
                    statusText.value = ""
                    reportPayFailure(record, it, false, true)
                }
        }
    }

    /**
     * Tap to Pay (Dejavoo) on this device's NFC for the amount to pay and the tip, with the TPN and
     * merchant code of the kiosk's terminal setting (its terminal id and description).
     */
    private fun startTapToPay(activity: Activity) {
        checkoutJob?.cancel()
        checkoutJob = viewModelScope.launch {
            setRequestingState(true)
            val config = shopRepository.getPaymentTerminalConfig(currentUser?.shopId.orEmpty())
            val setting = KioskThemeManager.setting?.payment_setting
            val payment = CheckoutSplitPaymentInfoModel(payableAmount() + tipAmount, setting?.bank_card_platform, setting?.bank_card_method)
            splitPaymentList.clear()
            splitPaymentList.add(mutableStateOf(payment))
            tapToPayCheckoutCoroutine(activity, config?.terminalId.orEmpty(), config?.description.orEmpty())
        }
    }

    /** A sale the kiosk's own terminal approved is reported to the backend, which books it on the order. */
    private suspend fun bookTerminalPayment(paymentId: String) {
        checkoutRepository.reportPayment(currentUser?.shopId.orEmpty(), currentOrderId, "success", paymentId)
            .onSuccess {
                statusText.value = ""
                loadOrder(currentOrderId)
                payStatusState.value = "pay_success"
                printReceipts()
            }
            .onFailure {
                statusText.value = ""
                failPayment(it.message)
            }
    }

    /** Waits for the result of a payment the terminal already holds. */
    fun updatePayStatus(paymentRecordId: String, retrySelectTerminal: Boolean = false, resumed: Boolean = false) {
        checkoutJob?.cancel()
        checkoutJob = viewModelScope.launch {
            if (KioskThemeManager.setting?.payment_setting?.isPaxBankCardPay() == true) {
                findPaxSale(paymentRecordId)
            } else {
                awaitTerminalPay(paymentRecordId)
            }
        }
    }

    /**
     * The PAX sale of paxEcrPayingModel is looked up in the terminal's report rather than charged
     * again: found, it is booked; not found, the order is unlocked and another payment can start.
     */
    private suspend fun findPaxSale(paymentRecordId: String) {
        statusText.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
        paxEcrPayingModel.isRetryPay = true
        getPaymentServiceFrom().pay("1", paxEcrPayingModel)
            .onSuccess { bookTerminalPayment(paymentRecordId) }
            .onFailure {
                statusText.value = ""
                reportPayFailure(paymentRecordId, it, false, true)
            }
    }

    /** A code scanned from the guest's payment app pays through the scan-code channel. */
    fun checkPayResult(code: String) {
        if (code.isBlank()) return
        selectedPayType = "scan_code"
        payStatusState.value = "check_pay_result_loading"
        submitTerminalPay(authCode = code)
    }

    private fun submitTerminalPay(authCode: String) {
        val setting = KioskThemeManager.setting?.payment_setting
        val scanCode = authCode.isNotEmpty()
        val channel = (if (scanCode) setting?.scan_code_platform else setting?.bank_card_platform).orEmpty()
        val method = (if (scanCode) setting?.scan_code_method else setting?.bank_card_method).orEmpty()
        checkoutJob?.cancel()
        checkoutJob = viewModelScope.launch {
            setRequestingState(true)
            val shopId = currentUser?.shopId.orEmpty()
            val result = offlinePayCheckoutOrLog(
                repository = checkoutRepository,
                amount = payableAmount() + tipAmount,
                paymentId = currentOrderId,
                paymentChannel = channel,
                currency = PriceFormatter.currencyCode,
                shopId = shopId,
                accountNo = "",
                deviceId = if (scanCode) null else terminalDeviceId(shopId, channel, method),
                paymentMethod = method,
                commissionFeeAmount = null,
                commissionFeeName = null,
                tipsAmount = tipAmount,
                tipsRate = selectedTipRatio.value.ifBlank { null },
                edcType = null,
                innerCheckoutData = if (scanCode) mapOf("auth_code" to authCode) else null,
            )
            setRequestingState(false)
            val record = result.data?.payment_record_id
            if (result.code != 0 || record.isNullOrEmpty()) {
                failPayment(result.msg ?: result.reason)
            } else {
                awaitTerminalPay(record)
            }
        }
    }

    /** The shop's terminal of the channel: the one picked (its device id is kept as the setting's ip), else the first the backend lists. */
    private suspend fun terminalDeviceId(shopId: String, channel: String, method: String): String? =
        shopRepository.getPaymentTerminalConfig(shopId)?.ip?.takeIf { it.isNotBlank() }
            ?: checkoutRepository.fetchPayDeviceList(shopId, channel, method, null).data?.device_list?.firstOrNull()?.device_id

    /** Asks the backend about the payment every two seconds until the terminal has an answer. */
    private suspend fun awaitTerminalPay(paymentRecordId: String) {
        statusText.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
        val shopId = currentUser?.shopId.orEmpty()
        while (true) {
            val result = checkoutRepository.queryOfflinePayResult(paymentRecordId, shopId)
            val status = result.data?.status.orEmpty()
            if (result.code != 0 || (status != offline_pay_result_status_wait_pay && status != offline_pay_result_status_paid_finish)) {
                statusText.value = ""
                failPayment(result.data?.failed_reason ?: result.msg)
                return
            }
            if (status == offline_pay_result_status_paid_finish) {
                statusText.value = ""
                loadOrder(currentOrderId)
                payStatusState.value = "pay_success"
                printReceipts()
                return
            }
            delay(2000)
        }
    }

    /** Asks the backend every two seconds for the result of a Stripe payment the reader confirmed. */
    suspend fun queryStripePayment(paymentIntentId: String?) {
        val shopId = currentUser?.shopId.orEmpty()
        while (true) {
            val result = checkoutRepository.pollingStripePayResult(paymentIntentId.orEmpty(), shopId)
            val status = result.data?.status
            if (result.code != 0 || status == stripe_pay_status_paid_fail) {
                finishStripePayment()
                failPayment(result.msg)
                return
            }
            if (status == stripe_pay_status_paid_finish) {
                finishStripePayment()
                loadOrder(currentOrderId)
                payStatusState.value = "pay_success"
                printReceipts()
                return
            }
            delay(2000)
        }
    }

    private fun failPayment(reason: String?) {
        payFailReason.value = reason.orEmpty()
        payStatusState.value = "pay_fail"
    }

    /**
     * The paid order's receipts: on each saved printer the customer receipt of the order's type and
     * the kitchen preparation receipt, as many copies as its settings say, then on the shop's cloud
     * printers. Printing goes on in the printers' scope after the checkout screen closes.
     */
    private fun printReceipts() {
        val shopId = currentUser?.shopId.orEmpty()
        val orderId = currentOrderId
        val customer = if (orderDetail?.type == order_type_in_store) PaperType.customer_dine_in else PaperType.customer_take_away
        PrintDispatcher.getScope().launch {
            printerRepository.findByShop(shopId).forEach { printer ->
                printer.print_setting.order_setting_list?.firstOrNull()?.receipt_setting.orEmpty().filter { it.paper_type == customer.name }
                    .forEach { printerRepository.printReceipt(shopId, orderId, it.paper_type, printer = printer, copies = it.count) }
                printer.print_setting.kitchen_setting_list.orEmpty().forEach { kitchen ->
                    kitchen.receipt_setting.orEmpty().filter { it.paper_type == PaperType.kitchen_preparation.name }
                        .forEach { printerRepository.printReceipt(shopId, orderId, it.paper_type, printer = printer, copies = it.count, setting = kitchen) }
                }
            }
            if ((cloudPrinterRepository.getCloudPrinterListApiCall(mapOf("shop_id" to shopId)).data?.total ?: 0) > 0) {
                cloudPrinterRepository.printOrderWithErrorHandling(mapOf("shop_id" to shopId, "order_id" to orderId))
            }
        }
    }
}
