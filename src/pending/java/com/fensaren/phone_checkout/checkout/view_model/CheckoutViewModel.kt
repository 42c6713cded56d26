/*
 * Drives the payment step of checkout. A created payment intent is passed to the repository with
 * fresh success and error callbacks. Failures move `_currencyRate` to "pay_fail" or
 * "select_pay_type" and can offer a retry dialog. A tap-to-pay sale checks NFC and the terminal
 * ids first, then computes the amounts and builds `paxPayingModel`. It must lock the order before
 * it sets `transactionLock` and starts the sale, and the sale's listener then routes each result
 * to applyTapTransaction, resetCheckoutState or applyErrorMessage.
 */
package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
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
import com.fensaren.phone_checkout.R
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.utils.CommonUtils
import com.stripe.stripeterminal.external.models.PaymentIntent
import cashbox.CashBoxRepository
import mathutil.MathUtils
import app.log.ErrorReporter
import ecr.EcrPaymentHelper
import dialog.DialogConfig
import dialog.ToastHelper
import currency.CurrencyRounder
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps checkout payment state such as `_currencyRate`, `_inputTextState`, `paxPayingModel` and
 * `tapToPayManager`, which the payment paths below read and change.
 */
class CheckoutViewModel : ViewModel() {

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
            EcrPaymentHelper.handleEcrNotFound(
                this,
                retryPay = { _currencyRate.value = "pay_fail" },
                abortPay = {
                    if (recordFound) {
                        // A record was found, so the state stays at failure. When none is found,
                        // the branch below returns to "select_pay_type" so another payment type
                        // can be picked, and each branch passes its own string resource.
                        _currencyRate.value = "pay_fail"
                        ToastUtils.showLong(R.string.ecr_no_payment_record_found)
                    } else {
                        _currencyRate.value = "select_pay_type"
                        ToastUtils.showLong(R.string.ecr_no_payment_record_found1)
                    }
                }
            )
        } else {
            // Set before the dialog opens, so the state is failure whatever the user answers.
            _currencyRate.value = "pay_fail"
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
                            applySubmitDefault(orderId, true)
                        } else {
                            applyPayChannelDefault(orderId, true)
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
                        launchCheckoutJob()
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

        _inputTextState.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)

        // Only the first fee detail drives the amounts, and a missing fee amount counts as 0.
        val feeDetailsTop = feeDetails.first()
        val amountCentNot = MathUtils.atLeast(amountCent.value, 0L)
        // This is the part still owed. With amountCent 300 and a fee amount of 1000, amountCentNot
        // is 300, amountCentNext is 700 and amountCentSum is 1000.
        val amountCentNext = MathUtils.atLeast((feeDetailsTop.value.amount ?: 0L) - amountCentNot, 0L)
        val amountCentSum = amountCentNot + amountCentNext
        // The cent sum and 100 go through CurrencyRounder.round, and the result's string form is
        // the amount handed to sale.
        val totalAmount = CurrencyRounder.round(BigDecimal.valueOf(amountCentSum), BigDecimal.valueOf(100)).toString()

        // A missing user or shopId looks up "", and a missing config leaves ecrname empty.
        val paymentTerminalConfigModel = shopRepository.getPaymentTerminalConfig(user?.shopId ?: "")
        // The remaining part goes to total_amount and the part already paid goes to payed_amount.
        // The same tpn fills bdor and deivce_id, and each attempt gets a new tx_id.
        paxPayingModel = PaxEcrPayingModel(
            parent_order_id = parentOrder?.id ?: "",

            order_id = currentOrderId,
            total_amount = amountCentNext,
            payed_amount = amountCentNot,

            tx_id = CommonUtils.generateId(),

            bdor = tpn,
            ecrname = paymentTerminalConfigModel?.name ?: "",
            deivce_id = tpn,
            split_payment_info = feeDetailsTop.value.enum,
            payment_method = feeDetailsTop.value.method_enum
        )
        // The order lock must succeed before the transaction flag is set or the terminal is
        // contacted. On failure the state becomes "pay_fail" and the error is reported.
        if (!EcrPaymentHelper.lockOrder(this, paxPayingModel)) {
            setRequestingState(false)
            _currencyRate.value = "pay_fail"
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
            paxEcrPayingModel = paxPayingModel,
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
                                "shop_id" to (user?.shopId ?: ""),
                                "order_id" to (parentOrder?.id ?: ""),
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
}
