/*
 * Copies a router-supplied order id into CheckoutHistoryActivity.orderId. Each registered
 * TheRouter parser is asked twice, first with an empty key and then with the key order_id. Every
 * non-null answer overwrites the field, so the last successful lookup wins.
 */
package com.fensaren.phone_checkout.checkout_history.activity

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem
import com.therouter.router.interceptor.AutowiredParser

@Keep
object CheckoutHistoryActivity__TheRouter__Autowired {
    @JvmStatic
    val TAG = "Created by kymjs, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION = "1.3.0"

    @JvmStatic
    fun autowiredInject(obj: Any) {
        // Any other object is left untouched.
        if (obj is CheckoutHistoryActivity) {
            val targetParent = obj
            val parserList: List<AutowiredParser> = TheRouter.parserList
            for (parser in parserList) {
                try {
                    val data = parser.parse<String?>("kotlin.String", obj, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity", "orderId", false, ""))
                    // A null result keeps the earlier value, such as the default empty string.
                    if (data != null) {
                        targetParent.orderId = data
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // Because it runs after the empty-key lookup, a value found under order_id
                    // replaces one found there.
                    val data = parser.parse<String?>("kotlin.String", obj, AutowiredItem("kotlin.String", "order_id", 0, "", "com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity", "orderId", false, "No desc."))
                    if (data != null) {
                        targetParent.orderId = data
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
