/*
 * Connects to the payment terminal that config.platform selects and checks that it is the device
 * this payment was started on. If the serial numbers match, the checkout state is reset, one split
 * payment is queued for the requested amount, and the payment moves forward. If they differ, the
 * ECR-locked dialog is shown instead. Any failed result goes to reportPayFailure. Platform values
 * other than "payments_hub" and "ady" do nothing.
 */
package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.pay.pax_si.model.PaxInitResponse
import com.fensaren.data.pay.pax_si.model.TPEParamsDetails
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import app.checkout.showEcrLockedDialog
import money.parseAmount

internal class InitPaymentTerminalRunner(private val config: PaymentTerminalConfigModel, private val model: CheckoutViewModel) {
    suspend fun run() {
        when {
            config.platform == "payments_hub" -> {
                val service = model.getPaymentServiceFrom()
                // The connection is set up with the configured ip and port before the link is
                // initialised.
                service.connectTerminal(config.ip, config.port)
                val result = model.getPaymentServiceFrom().initPosLink(Utils.getApp())
                if (result.isSuccess) {
                    // A successful result is cast to PaxInitResponse, and any other type would
                    // throw ClassCastException here.
                    val response = result.getOrNull() as PaxInitResponse
                    // The payment goes on only if the responding terminal's serial equals the
                    // stored deviceSn, and a mismatch leads to the locked dialog.
                    if (model.paxEcrPayingModel.deviceSn == response.sn) {
                        model.statusText.value = ""
                        model.resetCheckoutState()
                        // The stored amount string is parsed and wrapped in Compose state together
                        // with the channel and sub-channel.
                        val payment = mutableStateOf(
                            CheckoutSplitPaymentInfoModel(
                                parseAmount(model.paxEcrPayingModel.requestTransactionAmount),
                                model.paxEcrPayingModel.payChannel,
                                model.paxEcrPayingModel.paySubChannel
                            )
                        )

                        model.splitPaymentList.add(payment)
                        model.updatePayStatus(model.paxEcrPayingModel.checkoutRecordId, true, true)
                    } else {
                        model.showEcrLockedDialog()
                    }
                }
                // This check is separate from the success check: a failure result always reaches
                // reportPayFailure, while a success yields null and skips it.
                result.exceptionOrNull()?.let {
                    // The trailing flags here are false and true, whereas the ady branch passes
                    // false and false.
                    model.reportPayFailure(model.paxEcrPayingModel.checkoutRecordId, it, false, true)
                }
            }
            config.platform == "ady" -> {
                // The manager is configured with host, port and this device's unique id before it
                // is queried.
                model.paxSiPayManager.configure(config.ip, config.port, DeviceUtils.getUniqueDeviceId())
                val result = model.paxSiPayManager.queryTpeParams()
                if (result.isSuccess) {
                    val response = result.getOrNull() as TPEParamsDetails
                    // Same serial check as above, but against the serial number from the TPE
                    // parameters.
                    if (model.paxEcrPayingModel.deviceSn == response.deviceSerialNumber) {
                        model.statusText.value = ""
                        model.resetCheckoutState()
                        val payment = mutableStateOf(
                            CheckoutSplitPaymentInfoModel(
                                parseAmount(model.paxEcrPayingModel.requestTransactionAmount),
                                model.paxEcrPayingModel.payChannel,
                                model.paxEcrPayingModel.paySubChannel
                            )
                        )
                        model.splitPaymentList.add(payment)
                        // Same arguments as payments_hub, but passed to startTerminalPayment instead
                        // of updatePayStatus.
                        model.startTerminalPayment(model.paxEcrPayingModel.checkoutRecordId, true, true)
                    } else {
                        model.showEcrLockedDialog()
                    }
                }
                // Failed queries are reported like those in payments_hub, but with both trailing
                // flags false.
                result.exceptionOrNull()?.let {
                    model.reportPayFailure(model.paxEcrPayingModel.checkoutRecordId, it, false, false)
                }
            }
        }
    }
}
