/*
 * Passes the uncertain tap-to-pay result string resource to ToastUtils.showShort and does nothing else.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_checkout.R

suspend fun tapToPayUncertainToaster() {
    ToastUtils.showShort(R.string.tap_to_pay_result_uncertain)
}
