/*
 * Fills the order and bill ids of a CheckoutActivity from the parsers registered with TheRouter.
 * Each parser is asked for each field twice, first under an empty key and then under the routed
 * key. Every non-null answer overwrites the field, so a later parser or item replaces an earlier
 * one, while a null answer leaves the current value.
 */
package com.fensaren.phone_checkout.checkout.activity

import androidx.annotation.Keep

import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
public object CheckoutActivity__TheRouter__Autowired {
  @JvmStatic
  public val TAG: String = "Created by sample_dev, and KSP Version is 1.3.0."

  @JvmStatic
  public val THEROUTER_APT_VERSION: String = "1.3.0"

  @JvmStatic
  public fun autowiredInject(obj: Any) {
    // Any other object is ignored without error.
    if (obj is CheckoutActivity) {
      val it: CheckoutActivity = obj
      val parserList = TheRouter.parserList
      for (parser in parserList) {
        // A failing parse is skipped so the remaining items and parsers still run; its trace is
        // printed only in debug mode.
        try {
          val name = parser.parse("kotlin.String", it, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_checkout.checkout.activity.CheckoutActivity", "billId", false, "")) as String?
          if (name != null) it.billId = name
        } catch (e: Exception) {
          if (TheRouter.isDebug) e.printStackTrace()
        }
        try {
          val name = parser.parse("kotlin.String", it, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_checkout.checkout.activity.CheckoutActivity", "orderId", false, "")) as String?
          if (name != null) it.orderId = name
        } catch (e: Exception) {
          if (TheRouter.isDebug) e.printStackTrace()
        }
        try {
          // Runs after the empty-key attempt, so a non-null value under bill_id replaces whatever
          // that attempt set.
          val name = parser.parse("kotlin.String", it, AutowiredItem("kotlin.String", "bill_id", 0, "", "com.fensaren.phone_checkout.checkout.activity.CheckoutActivity", "billId", false, "No desc.")) as String?
          if (name != null) it.billId = name
        } catch (e: Exception) {
          if (TheRouter.isDebug) e.printStackTrace()
        }
        try {
          val name = parser.parse("kotlin.String", it, AutowiredItem("kotlin.String", "order_id", 0, "", "com.fensaren.phone_checkout.checkout.activity.CheckoutActivity", "orderId", false, "No desc.")) as String?
          if (name != null) it.orderId = name
        } catch (e: Exception) {
          if (TheRouter.isDebug) e.printStackTrace()
        }
      }
    }
  }
}
