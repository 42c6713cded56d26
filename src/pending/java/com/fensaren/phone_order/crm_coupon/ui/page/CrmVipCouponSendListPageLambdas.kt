/*
 * Stores a composable lambda that renders PageContentEntry by calling the nested object's render
 * function.
 */
package com.fensaren.phone_order.crm_coupon.ui.page

import androidx.compose.runtime.Composable

object CrmVipCouponSendListPageLambdas {
    val content: @Composable () -> Unit = { CrmVipCouponSendListPageContent.render() }

    object CrmVipCouponSendListPageContent {
        @Composable
        fun render() {
            PageContentEntry()
        }
    }
}
