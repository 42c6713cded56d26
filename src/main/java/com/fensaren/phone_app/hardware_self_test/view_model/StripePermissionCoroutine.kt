/*
 * Decides how the self-test prepares card payments. With Stripe Connect payment enabled, it either
 * resets the reader through TerminalManager, whose disconnect callbacks both start a new reader
 * search, or emits a permission-request event on the view model's events flow. Otherwise it loads
 * the terminal configuration instead.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.KioskSettingPaymentSettingModel
import com.fensaren.data.shop.model.isStripeConnectPay
import app.stripe.TerminalManager
import ext.orFalse

internal class StripePermissionCoroutine(
    private val paymentSetting: KioskSettingPaymentSettingModel?,
    private val useTerminalManager: Boolean,
    private val viewModel: HardwareSelfTestViewModel
) {
    suspend fun execute() {
        // A null payment setting gives a null result here, which orFalse turns into false, so that
        // case loads the terminal configuration.
        if (paymentSetting?.isStripeConnectPay().orFalse()) {
            if (useTerminalManager) {
                val app = Utils.getApp()
                TerminalManager.initTerminalApplicationDelegate(app)
                TerminalManager.disconnectReader(
                    false,
                    ReaderDisconnectedCallback(viewModel),
                    ReaderDisconnectFailedCallback(viewModel)
                )
            } else {
                viewModel.events.emit("stripe_request_permission")
            }
        } else {
            viewModel.loadTerminalConfig()
        }
    }
}
