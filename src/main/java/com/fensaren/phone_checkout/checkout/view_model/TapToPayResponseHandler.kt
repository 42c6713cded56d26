/*
 * Turns a Dejavoo tap-to-pay transaction result into the checkout's success or failure outcome. An
 * unapproved result shows the default error. An approved result whose amount cannot be parsed is
 * reported and the checkout reset. Otherwise a success-dialog model is built from the transaction,
 * the terminal config and the current order, stored in tempPaymentDataInfo, and shown after the
 * requesting state is cleared. Any exception thrown along the way is reported with the
 * transaction's status, amount and id, and it also resets the checkout.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.pay.dejavoo.tapToPay.TapToPayTransactionModel
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.project_common.utils.CommonUtils

import app.log.ErrorReporter

import timeutil.DateFormatter

import storage.ConfigStore

suspend fun CheckoutViewModel.handleTapToPayResponse(transaction: TapToPayTransactionModel) {
    try {
        // Declined transactions stop here without a report or a reset, leaving only the error
        // message.
        if (!transaction.isApproved()) {
            showErrorMessageDefault()
            return
        }

        val totalAmountMinorUnits = transaction.amountMinorUnits()
        // A null amount is reported as a parse failure, with the raw sumAmount logged so the bad
        // value can be seen.
        if (totalAmountMinorUnits == null) {
            ErrorReporter.report(
                "DejavooTapToPay",
                mapOf(
                    "func" to "tapToPayCheckoutResponse",
                    "error" to "amount parse failed",
                    "shop_id" to (user?.shopId ?: ""),
                    "order_id" to (parentOrder?.id ?: ""),
                    "sum_amount" to transaction.sumAmount,
                    "call_stack" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            resetCheckoutState()
            return
        }

        val tipAmountMinorUnits = transaction.tipAmountMinorUnits()
        // An empty shop id is passed when there is no user. A null config leaves the terminal id,
        // name and IP address empty.
        val terminalConfig = shopRepository.getPaymentTerminalConfig(user?.shopId ?: "")
        // This is assigned before the dialog call so the non-null assertion there holds.
        // created_time and transaction_time both read the current clock, one as formatted text and
        // one in milliseconds.
        tempPaymentDataInfo = PaymentSuccessDialogTipsModel(
            paid_price = totalAmountMinorUnits.toLong(),
            currency = ConfigStore.getString("ipos_pays"),
            card_company = transaction.cardType,
            invoice_id = transaction.invoiceNo,
            created_time = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
            batch_id = transaction.transactionId,
            is_refund = false,
            terminal_id = terminalConfig?.ip ?: "",
            terminal_name = terminalConfig?.name ?: "",
            // A placeholder serial is used when the terminal returns none
            payment_terminal_sn = transaction.transactionId.ifBlank { "888888888888" },
            payment_iot_sn = transaction.invoiceNo.ifBlank { "888888888888" },
            payment_type = "Card",
            pos_sn = CommonUtils.terminalNo(),
            card_no = transaction.maskedPan,
            card_holder = "",
            transaction_time = System.currentTimeMillis(),
            response_code = transaction.approvalCode,
            response_message = "",
            transaction_type = transaction.cardType,
            transaction_method = transaction.transactionMode,
            ip_address = terminalConfig?.ip ?: "",
            rrn = transaction.rrn,
            order_json = paxEcrPayingModel.copy(),
            tip_amount = tipAmountMinorUnits.toString(),
            tip = tipAmountMinorUnits,
            payment_submit_method = "tap_to_pay"
        )

        // Only this success path clears the requesting state directly; the failure paths use
        // resetCheckoutState instead.
        setRequestingState(false)
        showSuccessDialogDefault(tempPaymentDataInfo!!)

    } catch (e: Exception) {
        ErrorReporter.report(
            "DejavooTapToPay",
            mapOf(
                "func" to "tapToPayCheckoutResponse",
                "error" to "handle response failed",
                "exception" to e::class.java.simpleName,
                "message" to (e.message ?: ""),
                "shop_id" to (user?.shopId ?: ""),
                "order_id" to (parentOrder?.id ?: ""),
                "status" to transaction.status,
                "sum_amount" to transaction.sumAmount,
                "transaction_id" to transaction.transactionId,
                "call_stack" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // This also runs when the repository lookup or the dialog call throws, so a failure after
        // approval still ends in a reset.
        resetCheckoutState()
    }
}
