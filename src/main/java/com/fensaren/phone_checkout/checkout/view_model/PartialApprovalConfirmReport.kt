/*
 * Uploads an error report for the Confirm phase of a partially approved PAX SI payment.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import app.log.ErrorReporter

internal class PartialApprovalConfirmReport(private val response: PaxSiPayResponseModel, private val model: CheckoutViewModel) : () -> Unit {
    override fun invoke() {
        // The keys match the Cancel report apart from "phase", and the amount requested in the
        // model sits beside the amount the response returns as approved.
        ErrorReporter.report(
            "Exception",
            mapOf(
                "func" to "startPaxStorePayForPaxEcrPayingModel",
                "error" to "PARTIALLY_APPROVED",
                "phase" to "Confirm",
                "code" to response.responseCode,
                "sn" to response.terminalID,
                "authCode" to response.authCode,
                "cardNo" to response.cardNo,
                "request amount" to model.paxEcrPayingModel.requestTransactionAmount,
                "approved amount" to response.requestTransactionAmount
            ),
            upload = true
        )
    }
}
