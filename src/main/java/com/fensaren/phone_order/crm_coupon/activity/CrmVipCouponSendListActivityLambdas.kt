/*
 * Exposes the coupon send list page as a stored composable lambda, which forwards to a nested
 * object's render call.
 */
package com.fensaren.phone_order.crm_coupon.activity

import androidx.compose.runtime.Composable
import com.fensaren.phone_order.crm_coupon.ui.page.CrmVipCouponSendListPage

object CrmVipCouponSendListActivityLambdas {
    val content: @Composable () -> Unit = { CrmVipCouponSendListActivityContent.render() }

    object CrmVipCouponSendListActivityContent {
        @Composable
        fun render() {
            CrmVipCouponSendListPage()
        }
    }
}
