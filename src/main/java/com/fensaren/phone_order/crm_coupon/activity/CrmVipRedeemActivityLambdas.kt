/*
 * Wraps CrmVipRedeemPage in a stored composable lambda; invoking content calls the nested object's
 * render, which draws that page.
 */
package com.fensaren.phone_order.crm_coupon.activity

import androidx.compose.runtime.Composable
import com.fensaren.phone_order.crm_coupon.ui.page.CrmVipRedeemPage

object CrmVipRedeemActivityLambdas {
    val content: @Composable () -> Unit = { CrmVipRedeemActivityContent.render() }

    object CrmVipRedeemActivityContent {
        @Composable
        fun render() {
            CrmVipRedeemPage()
        }
    }
}
