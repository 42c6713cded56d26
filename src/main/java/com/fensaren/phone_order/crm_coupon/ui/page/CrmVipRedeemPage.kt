/*
 * Renders a VIP coupon redemption screen: a scaffold with a status-bar-padded app bar wraps a
 * page-state view, whose content is a pull-to-refresh list with the user info header followed by
 * paged coupons. Both composables get CrmVipRedeemViewModel through viewModel(), so under the same
 * owner they share one instance. Its state drives the screen: loadState picks the page state,
 * pagingData feeds the list, refreshEvents reload it, and showConfirm, selectedCoupon,
 * toastMessage and loading control the overlays. Tapping redeem calls redeemCoupon, and the
 * confirm dialog then calls confirmRedeem or dismissConfirm.
 */
package com.fensaren.phone_order.crm_coupon.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.compose.foundation.lazy.items
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.BarUtils
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_common.ui.view.CommonLoading
import com.fensaren.phone_common.ui.view.CommonPageStateView
import com.fensaren.phone_common.ui.view.CommonToast
import com.fensaren.phone_order.R
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import app.theme.ThemeColors
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import coupon.dialog.CrmCouponItemView
import coupon.dialog.CrmCouponOperatorConfirmDialog
import coupon.dialog.CrmVipRedeemUserInfoView
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Composable
fun CrmVipRedeemPage() {
    val viewModel: CrmVipRedeemViewModel = viewModel()
    // The status bar height is converted from pixels to a dp number, for example 72px at density 3
    // gives 24dp. It is used as top padding, so the bar's colored background reaches behind the
    // status bar while its content sits below it.
    val statusBarHeight = SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat()).dp

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        backgroundColor = Color.White,
        topBar = {
            CommonAppBar(
                modifier = Modifier
                    .background(color = ThemeColors.colorState)
                    .padding(top = statusBarHeight),
                title = "VIP",
                backgroundColor = Color.White,
                backIconRes = R.drawable.ic_common_back_white,
                titleColor = ThemeColors.colorState
            )
        }
    ) {
        // CommonPageStateView decides from loadState whether the list content is shown.
        CommonPageStateView(
            pageState = viewModel.loadState.value
        ) {
            PageContentView()
        }
    }
}

@Composable
private fun PageContentView() {
    val viewModel: CrmVipRedeemViewModel = viewModel()
    // When pagingData is null, items is null, the list shows only the header, and refresh events
    // have nothing to reload.
    val items = viewModel.pagingData?.collectAsLazyPagingItems()

    // The effect is keyed on the items' hash code, or 0 without items, so the collector restarts
    // when that value changes. It reloads the list only for non-null events whose event field is
    // "refresh_list" and ignores all others.
    LaunchedEffect(items?.hashCode() ?: 0) {
        viewModel.refreshEvents.collect { event ->
            if (event != null && event.event == "refresh_list") {
                items?.refresh()
            }
        }
    }

    // 监听滚动状态
    val listState = rememberLazyListState()
    // This starts as true so pull-to-refresh works before any scroll has been observed.
    var isAtTop by remember { mutableStateOf(true) }

    LaunchedEffect(listState) {
        // The flow emits on offset changes and computes true only at index 0 with offset 0. For
        // example, offset 0 at index 2 gives false. distinctUntilChanged drops repeats, so isAtTop
        // is written only on transitions.
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { it == 0 && listState.firstVisibleItemIndex == 0 }
            .distinctUntilChanged()
            .collect {
                isAtTop = it
            }
    }

    // The indicator spins while the paging refresh state is Loading, which is false with no items.
    // A pull goes to viewModel.refresh(), and in this file the list itself is reloaded only
    // through the refresh_list event above.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing = items?.loadState?.refresh is LoadState.Loading),
        onRefresh = { viewModel.refresh() },
        modifier = Modifier.fillMaxSize(),
        // 下拉刷新仅在顶部生效
        swipeEnabled = isAtTop,
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        }
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            item {
                // The header is always item zero and shows even when there are no coupons.
                CrmVipRedeemUserInfoView()
            }
            items?.let { pagingItems ->
                items(pagingItems.itemCount) { index -> val coupon = pagingItems[index]
                    // A missing end_time is formatted as 0 milliseconds, the epoch, in the expiry
                    // note.
                    coupon?.coupon_info?.let { couponInfo ->
                        CrmCouponItemView(
                            outerPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                            padding = PaddingValues(start = 14.dp, top = 12.dp, bottom = 12.dp),
                            title = couponInfo.title ?: "",
                            minSpend = couponInfo.discount_rule?.min_consumption,
                            maxDeduct = couponInfo.discount_rule?.max_discount,
                            discountType = couponInfo.discount_type ?: "",
                            fixedAmount = couponInfo.discount_rule?.discount,
                            percent = couponInfo.discount_rule?.discount_percent,
                            note = stringResource(R.string.crm_vip_expire_date) + " " + TimeUtils.millis2String(coupon.end_time ?: 0L, "yyyy-MM-dd"),
                            redeemLabel = stringResource(R.string.crm_vip_redeem),
                            onRedeem = {
                                viewModel.redeemCoupon(coupon)
                            }
                        )
                    }
                }
            }
        }
    }

    // The dialog needs both showConfirm and a selected coupon with coupon_info. The non-null
    // assertions below depend on this check, and the dialog reads the same fields as the tapped
    // card.
    if (viewModel.showConfirm.value && viewModel.selectedCoupon?.coupon_info != null) {
        CrmCouponOperatorConfirmDialog(
            title = stringResource(R.string.crm_vip_coupon_redeem),
            couponTitle = viewModel.selectedCoupon!!.coupon_info?.title ?: "",
            minSpend = viewModel.selectedCoupon!!.coupon_info?.discount_rule?.min_consumption,
            maxDeduct = viewModel.selectedCoupon!!.coupon_info?.discount_rule?.max_discount,
            discountType = viewModel.selectedCoupon!!.coupon_info?.discount_type ?: "",
            fixedAmount = viewModel.selectedCoupon!!.coupon_info?.discount_rule?.discount,
            percent = viewModel.selectedCoupon!!.coupon_info?.discount_rule?.discount_percent,
            note = stringResource(R.string.crm_vip_expire_date) + " " + TimeUtils.millis2String(
                viewModel.selectedCoupon!!.end_time ?: 0L,
                "yyyy-MM-dd"
            ),
            confirmText = stringResource(R.string.crm_vip_redeem),
            onConfirm = {
                viewModel.confirmRedeem()
            },
            onCancel = {
                viewModel.dismissConfirm()
            }
        )
    }

    // The toast stays while the message is non-blank. Dismissing it sets the message to an empty
    // string, which removes the toast.
    if (viewModel.toastMessage.value.isNotBlank()) {
        CommonToast(
            text = viewModel.toastMessage.value,
            onDismissRequest = {
                viewModel.toastMessage.value = ""
            }
        )
    }

    when {
        // The loading overlay is drawn last, so it covers the list, the dialog and the toast.
        viewModel.loading.value -> {
            CommonLoading(modifier = Modifier.fillMaxSize().background(ThemeColors.colorS))
        }
    }
}
