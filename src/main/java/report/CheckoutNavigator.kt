package report

import android.app.Activity
import router.Router

/**
 * Hands a placed order over to payment: opens the checkout screen (route /phone_checkout/checkout)
 * for the order and its bill.
 */
object CheckoutNavigator {

    fun openCheckout(activity: Activity, orderId: String, billId: String) {
        Router.build("/phone_checkout/checkout")
            .withString("order_id", orderId)
            .withString("bill_id", billId)
            .navigation(activity)
    }
}
