/*
 * Hosts the checkout history screen: it composes CheckoutHistoryPage and, when orderId is
 * non-null, asks the activity's view model to load orders for that id.
 */
package com.fensaren.phone_checkout.checkout_history.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.fensaren.phone_checkout.checkout_history.ui.page.CheckoutHistoryPage
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CheckoutHistoryActivity(
    @Autowired
    @JvmField
    var orderId: String? = ""
) : Hilt_CheckoutHistoryActivity() {
    /**
     * Created lazily and scoped to this activity.
     */
    val viewModel: CheckoutHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CheckoutHistoryPage()
        }
        // Null skips loading, but the default empty string still reaches loadOrders.
        orderId?.let {
            viewModel.loadOrders(it)
        }
    }
}
