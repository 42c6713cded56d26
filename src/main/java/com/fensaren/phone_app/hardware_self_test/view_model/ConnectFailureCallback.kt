/*
 * Reports a failed automatic Stripe reader connection to the view model as a failed payment result
 * carrying the localized device-error tip text.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_order.R
import app.log.AppLogger

internal class ConnectFailureCallback(
    private val model: HardwareSelfTestViewModel
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        AppLogger.log("===Stripe=== 自动设备连接失败")
        model.setPaymentResult(
            false,
            StringUtils.getString(R.string.kiosk_payment_device_error_tips)
        )
    }
}
