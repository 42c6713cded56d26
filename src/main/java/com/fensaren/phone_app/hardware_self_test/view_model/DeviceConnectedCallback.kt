/*
 * Records a successful Stripe reader connection as a successful payment result with an empty
 * message; the reader argument is not read.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.stripe.stripeterminal.external.models.Reader
import app.log.AppLogger

internal class DeviceConnectedCallback(
    private val model: HardwareSelfTestViewModel
) : (Reader) -> Unit {
    override fun invoke(reader: Reader) {
        AppLogger.log("===Stripe=== 设备连接成功")
        model.setPaymentResult(true, "")
    }

}
