/*
 * Reports a failed Stripe reader search to the view model as a failed payment result, with the
 * localized device-error tip as its message.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_order.R
import app.log.AppLogger

internal class SearchFailureCallback(
    private val model: HardwareSelfTestViewModel
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        AppLogger.log("===Stripe=== 搜索设备失败")
        model.setPaymentResult(
            false,
            StringUtils.getString(R.string.kiosk_payment_device_error_tips)
        )
    }
}
