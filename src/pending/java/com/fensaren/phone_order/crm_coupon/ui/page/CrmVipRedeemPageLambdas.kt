/*
 * Groups three stored composable lambdas for the redeem page, and each forwards to a render method
 * on its own nested object. One draws PageContent. Another draws a SwipeRefreshIndicator from a
 * refresh state and a Dp value, tinted with a theme color. The third draws UserInfoView for a lazy
 * list item.
 */
package com.fensaren.phone_order.crm_coupon.ui.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import userinfo.UserInfoView
import app.theme.ThemeColors

object CrmVipRedeemPageLambdas {
    val contentLambda: @Composable () -> Unit = { CrmVipRedeemPageContent.render() }

    /**
     * Both arguments pass straight through to SwipeRefreshIndicator in the same order.
     */
    val stateContent: @Composable (SwipeRefreshState, Dp) -> Unit = { state, f -> CrmVipRedeemPageStateContent.renderState(state, f) }

    /**
     * Every lazy item rendered through this lambda draws UserInfoView, which is called with no
     * arguments.
     */
    val itemContent: @Composable (LazyItemScope) -> Unit = { scope -> CrmVipRedeemPageItemContent.renderItem(scope) }

    object CrmVipRedeemPageContent {
        @Composable
        fun render() {
            PageContent()
        }
    }

    object CrmVipRedeemPageStateContent {
        @Composable
        fun renderState(state: SwipeRefreshState, f: Dp) {
            // Only the content color is set; all other parameters keep their defaults
            SwipeRefreshIndicator(state, f, contentColor = ThemeColors.colorState)
        }
    }

    object CrmVipRedeemPageItemContent {
        @Composable
        fun renderItem(scope: LazyItemScope) {
            UserInfoView()
        }
    }
}
