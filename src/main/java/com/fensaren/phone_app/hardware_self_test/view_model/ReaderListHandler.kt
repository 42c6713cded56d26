/*
 * Handles the result of a Stripe reader search: it stores the found readers in the view model,
 * picks the one whose serial number equals the configured one, and starts a token-based connection
 * to it. Every dead end, whether an empty list, no matching reader or a failed connection, ends in
 * a failed payment result with the device-error tip.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_order.R
import com.stripe.stripeterminal.external.models.Reader
import app.log.AppLogger

internal class ReaderListHandler(
    private val model: HardwareSelfTestViewModel,
    private val serialNumber: String
) : (List<Reader>) -> Unit {
    override fun invoke(readerList: List<Reader>) {
        if (readerList.isEmpty()) {
            AppLogger.log("===Stripe=== 未搜索到设备")
            model.setPaymentResult(
                false,
                StringUtils.getString(R.string.kiosk_payment_device_error_tips)
            )
            return
        }

        // The previous list is replaced rather than appended to, so repeated searches do not pile
        // up duplicate readers.
        model.items.clear()
        model.items.addAll(readerList)
        model.stripeReader.value = readerList.find { it.serialNumber == serialNumber }

        val reader = model.stripeReader.value
        if (reader != null) {
            AppLogger.log("===Stripe=== 开始自动连接设备")
            model.connectReaderWithToken(
                reader = reader,
                onSuccess = ConnectSuccessCallback(model),
                onFail = ConnectFailureCallback(model)
            )
        } else {
            model.setPaymentResult(
                false,
                StringUtils.getString(R.string.kiosk_payment_device_error_tips)
            )
        }
    }
}
