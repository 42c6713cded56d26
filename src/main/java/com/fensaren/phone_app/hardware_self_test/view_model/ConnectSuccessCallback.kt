/*
 * Marks the payment result as successful with an empty message once an automatic reader connection
 * succeeds; the connected reader itself is not read.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.stripe.stripeterminal.external.models.Reader
import app.log.AppLogger

internal class ConnectSuccessCallback(
    private val model: HardwareSelfTestViewModel
) : (Reader) -> Unit {
    override fun invoke(reader: Reader) {
        AppLogger.log("===Stripe=== 自动设备连接成功")
        model.setPaymentResult(true, "")
    }
}
