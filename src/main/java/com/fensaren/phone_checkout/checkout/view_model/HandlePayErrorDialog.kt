/*
 * Routes a payment failure. An ECR-not-found exception unlocks the ECR, then runs the not-found
 * callback on success or marks pay_fail on failure. Any other error marks pay_fail and shows a
 * yes/no dialog whose confirm retries the payment and whose cancel logs the error and cancels.
 */
package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.ui.window.DialogProperties
import app.checkout.unlockEcr
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.phone_checkout.R
import ui.dialog.CommonConfirmParams
import ui.dialog.ConfirmDialogController

suspend fun CheckoutViewModel.handlePayErrorDialog(
    throwable: Throwable,
    isDebit: Boolean,
    isRetry: Boolean,
    orderId: String,
) {
    if (throwable is PaxReportEcrNotFoundException) {
        unlockEcr(
            onFailure = payFailAction(),
            onSuccess = ecrNotFoundAction(isDebit),
        )
    } else {
        // The status is set before the dialog opens, so the failure state is already in place
        // while the user chooses.
        payStatusState.value = "pay_fail"
        // Back press and outside taps cannot dismiss the dialog, so the user must pick retry or
        // cancel.
        ConfirmDialogController.show(
            CommonConfirmParams(
                title = StringUtils.getString(R.string.common_notice),
                content = StringUtils.getString(R.string.ecr_no_response_tips_1),
                subContent = StringUtils.getString(R.string.ecr_no_response_tips_2),
                confirmButtonText = StringUtils.getString(R.string.common_yes),
                cancelButtonText = StringUtils.getString(R.string.common_no),
                onConfirm = retryPayErrorAction(throwable, isRetry, orderId),
                onCancel = retryCancelAction(throwable),
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false,
                ),
            ),
        )
    }
}
