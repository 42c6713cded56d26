/*
 * Turns a failed Stripe reader connection into a failed payment result on the view model, using
 * the localized device-error tip as the message shown.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_order.R
import app.log.AppLogger

internal class DeviceConnectFailedCallback(
    private val model: HardwareSelfTestViewModel
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        AppLogger.log("===Stripe=== 设备连接失败")
        model.setPaymentResult(
            false,
            StringUtils.getString(R.string.kiosk_payment_device_error_tips)
        )
    }

}
