/*
 * Copies router parameters into a CrmVipCouponSendListActivity's crmUserId and shopId.
 * autowiredInject walks every registered parser, and for each one it resolves each field twice:
 * first with an empty key, then with the field's declared key. Any non-null String result
 * overwrites the field, so later attempts and later parsers win. Each attempt has its own try
 * block, so a failure skips only that attempt.
 */
package com.fensaren.phone_order.crm_coupon.activity

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem
import com.therouter.router.interceptor.AutowiredParser

@Keep
object CrmVipCouponSendListActivity__TheRouter__Autowired {
    @JvmStatic
    val TAG: String = "Created by sampledev, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION: String = "1.3.0"

    @JvmStatic
    @Suppress("WARNING_NAME_CLASH_BETWEEN_OVERLOADS", "DEPRECATION")
    fun autowiredInject(obj: Any) {
        // Objects of any other type return at once, unchanged. After this check obj is smart-cast,
        // so its fields can be assigned.
        if (obj !is CrmVipCouponSendListActivity) {
            return
        }
        // If parserList is empty, the defaults set by the constructor stay as they are.
        for (parser: AutowiredParser in TheRouter.parserList) {

            // CrmVipCouponSendListActivity: crmUserId {}
            try {
                // The cast throws if a parser returns a non-String value. The catch below absorbs
                // it, and the field keeps its current value.
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity",
                        "crmUserId",
                        false,
                        "",
                    ),
                ) as String?
                if (result != null) {
                    obj.crmUserId = result
                }
            } catch (e: Exception) {
                // Outside debug mode the exception is dropped without any output.
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

            // CrmVipCouponSendListActivity: shopId {}
            try {
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity",
                        "shopId",
                        false,
                        "",
                    ),
                ) as String?
                if (result != null) {
                    obj.shopId = result
                }
            } catch (e: Exception) {
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

            // CrmVipCouponSendListActivity: crmUserId {} key=crm_user_id
            try {
                // This keyed attempt runs after the empty-key one. For example, if a parser
                // returns "7" above and "42" here, crmUserId ends as "42".
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "crm_user_id",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity",
                        "crmUserId",
                        false,
                        "No desc.",
                    ),
                ) as String?
                if (result != null) {
                    obj.crmUserId = result
                }
            } catch (e: Exception) {
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

            // CrmVipCouponSendListActivity: shopId {} key=shop_id
            try {
                // Same rule as for crmUserId: a non-null value found under shop_id replaces any
                // value from the empty-key attempt for this parser.
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "shop_id",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity",
                        "shopId",
                        false,
                        "No desc.",
                    ),
                ) as String?
                if (result != null) {
                    obj.shopId = result
                }
            } catch (e: Exception) {
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

        }


    }
}
