package com.fensaren.phone_checkout.split_order.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.splitorder.SplitOrderCompletedContent
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SplitOrderActivity : Hilt_SplitOrderActivity() {

    val viewModel: SplitOrderViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SplitOrderCompletedContent()
        }
        // The view model outlives a recreated activity: its order and selections are kept, and the
        // order is loaded only while it has none (first start, or a restart after process death).
        if (viewModel.orderDetail == null) loadOrderFromIntent()
    }

    /**
     * Reads the order ID and temporary charge from the intent and loads the corresponding order.
     */
    fun loadOrderFromIntent() {
        // A missing extra becomes an empty string, so loadOrder always gets a non-null ID.
        val orderId = intent?.getStringExtra("order_id")
            .orEmpty()

        // The charge falls back to 0 when the extra is absent or there is no intent.
        val temporaryCharge =
            intent?.getLongExtra("temporary_charge", 0L) ?: 0L

        viewModel.loadOrder(orderId, temporaryCharge)
    }

}
