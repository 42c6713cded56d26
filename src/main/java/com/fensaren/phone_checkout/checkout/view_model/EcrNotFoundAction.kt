/*
 * Builds a callback for an ECR with no payment record: debit moves to pay_fail and other payments
 * return to select_pay_type, each with its own toast.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_checkout.R

fun CheckoutViewModel.ecrNotFoundAction(isDebit: Boolean): () -> Unit = {
    if (isDebit) {
        payStatusState.value = "pay_fail"
        ToastUtils.showLong(R.string.ecr_no_payment_record_found)
    } else {
        payStatusState.value = "select_pay_type"
        ToastUtils.showLong(R.string.ecr_no_payment_record_found1)
    }
}
