package com.fensaren.phone_checkout.checkout.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import app.checkout.tip.NewCheckoutPage

import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.therouter.router.Autowired

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CheckoutActivity(
    orderId: String? = "",
    billId: String? = ""
) : Hilt_CheckoutActivity() {
    /**
     * Carries both ARouter and TheRouter annotations, so either router can fill this field.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    @Autowired(name = "order_id")
    var orderId: String? = orderId

    @com.alibaba.android.arouter.facade.annotation.Autowired
    @Autowired(name = "bill_id")
    var billId: String? = billId

    val isSecureCheckout: Boolean
        get() = false

    val viewModel: CheckoutViewModel by viewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK for request 70, cancellation included, clears the
        // selected payments. An OK result with no "content" extra passes an empty string.
        if (requestCode == 70) {
            if (resultCode == Activity.RESULT_OK) {
                val content = data?.getStringExtra("content") ?: ""
                viewModel.checkPayResult(content)
            } else {
                viewModel.clearSelectedPayments()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(viewModel)

        setContent {
            NewCheckoutPage(previewView)
        }

        // Copied to a local so the null check holds. Without an order id checkout is never
        // started, while a missing bill id becomes an empty string. A recreated activity finds its
        // order and the payment under way in the view model, which outlives it.
        val order = orderId
        if (order != null && viewModel.orderDetail == null) {
            viewModel.initCheckout(this, order, billId ?: "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only release the pending payment when it has not succeeded
        if (viewModel.payStatusState.value != "pay_success") {
            viewModel.finishStripePayment()
        }
    }

    /**
     * Scanned codes go through the same result check as request 70 content.
     */
    override fun onQrCodeScanned(code: String) {
        viewModel.checkPayResult(code)
    }

    /** The camera is needed only while the guest shows a payment code. */
    fun onPayStepChanged() {
        if (viewModel.payStatusState.value != "scan_code") {
            unbindCamera()
        }
    }

    fun onPayFail() {
        unbindCamera()
    }

    fun onPaySuccessShown() {
        unbindCamera()
    }
}
