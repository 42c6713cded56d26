/*
 * Fills a CrmVipRedeemActivity's crmUserId and userCouponId from router parameters.
 * autowiredInject goes through the parsers in list order and makes four attempts per parser: each
 * field first with an empty key, then with its declared key. A non-null String result replaces the
 * field, so the last successful attempt decides the final value. Exceptions are caught per
 * attempt, so one failure does not stop the rest.
 */
package com.fensaren.phone_order.crm_coupon.activity

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem
import com.therouter.router.interceptor.AutowiredParser

@Keep
object CrmVipRedeemActivity__TheRouter__Autowired {
    @JvmStatic
    val TAG: String = "Created by sampledev, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION: String = "1.3.0"

    @JvmStatic
    @Suppress("WARNING_NAME_CLASH_BETWEEN_OVERLOADS", "DEPRECATION")
    fun autowiredInject(obj: Any) {
        // Any other object returns immediately with nothing changed. Past this check obj is
        // smart-cast, so its fields can be set.
        if (obj !is CrmVipRedeemActivity) {
            return
        }
        // When no parsers are registered, both fields keep the values given by the constructor.
        for (parser: AutowiredParser in TheRouter.parserList) {

            // CrmVipRedeemActivity: crmUserId {}
            try {
                // A parser result that is not a String makes this cast throw. The catch below
                // handles it, and crmUserId stays as it was.
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity",
                        "crmUserId",
                        false,
                        "",
                    ),
                ) as String?
                if (result != null) {
                    obj.crmUserId = result
                }
            } catch (e: Exception) {
                // The stack trace is printed only in debug mode. Otherwise the failure passes
                // silently.
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

            // CrmVipRedeemActivity: userCouponId {}
            try {
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity",
                        "userCouponId",
                        false,
                        "",
                    ),
                ) as String?
                if (result != null) {
                    obj.userCouponId = result
                }
            } catch (e: Exception) {
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

            // CrmVipRedeemActivity: crmUserId {} key=crm_user_id
            try {
                // The keyed lookup comes after the empty-key one. For example, an empty-key result
                // of "a" followed by "b" here leaves crmUserId as "b".
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "crm_user_id",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity",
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

            // CrmVipRedeemActivity: userCouponId {} key=user_coupon_id
            try {
                // A non-null value found under user_coupon_id overrides any value the empty-key
                // attempt set for this parser.
                val result = parser.parse(
                    "kotlin.String",
                    obj,
                    AutowiredItem(
                        "kotlin.String",
                        "user_coupon_id",
                        0,
                        "",
                        "com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity",
                        "userCouponId",
                        false,
                        "No desc.",
                    ),
                ) as String?
                if (result != null) {
                    obj.userCouponId = result
                }
            } catch (e: Exception) {
                if (TheRouter.isDebug) {
                    e.printStackTrace()
                }
            }

        }


    }
}
