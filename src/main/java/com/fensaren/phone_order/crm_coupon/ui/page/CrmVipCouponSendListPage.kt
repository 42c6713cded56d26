/*
 * Shows a paged list of coupons that can be sent to a VIP customer, under a status-bar-padded app
 * bar, with a confirm dialog, a toast and a loading overlay. Both composables call viewModel()
 * from the same owner, so they share one CrmVipCouponSendListViewModel. The outer page lets
 * CommonPageStateView decide from loadState whether the list is drawn. Tapping a row's send action
 * calls selectItem, which drives sheetVisible and selectedItem for the dialog. Confirming calls
 * sendCoupons, while cancelling calls clearSelection.
 */
package com.fensaren.phone_order.crm_coupon.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.compose.foundation.lazy.items
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.BarUtils
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_common.ui.view.CommonLoading
import com.fensaren.phone_common.ui.view.CommonPageStateView
import com.fensaren.phone_common.ui.view.CommonToast
import com.fensaren.phone_order.R
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel
import coupon.dialog.CrmCouponItemView
import coupon.dialog.CrmCouponOperatorConfirmDialog
import app.theme.ThemeColors

/**
 * Page root: the app bar stays fixed while the content area follows the view model's load state.
 */
@Composable
fun CrmVipCouponSendListPage() {
    val viewModel: CrmVipCouponSendListViewModel = viewModel()
    // The status bar height comes in pixels and is converted to dp, so the app bar's top padding
    // keeps its title below the status bar.
    val topPadding = SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat()).dp
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
        CommonAppBar(modifier = Modifier
            .background(color = Color.White)
            .padding(top = topPadding),
            title = stringResource(R.string.crm_vip_send_new_coupon)
        )
    }, backgroundColor = ThemeColors.colorR, content = {
        CommonPageStateView(pageState = viewModel.loadState.value, content = {
            PageContentView()
        })
    })
}

/**
 * Draws the list and, on top of it, the dialog, toast and loading overlay, each gated by its own
 * view-model state.
 */
@Composable
private fun PageContentView() {
    val viewModel: CrmVipCouponSendListViewModel = viewModel()
      // When pagingData is null, pagingItems is null too and the LazyColumn gets no rows.
      val pagingItems = viewModel.pagingData?.collectAsLazyPagingItems()
    LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(top = 6.dp)) {

            (pagingItems?.let { coupons ->
                items(coupons.itemCount) { index -> val it = coupons[index]
                    // A row is drawn only when the item is loaded and has discount_rule_info, so
                    // null placeholders and rule-less coupons leave an empty slot that still
                    // counts in itemCount. The note appends expired_interval to the time-period
                    // label, falling back to 0 when the rule or interval is missing.
                    it?.discount_rule_info?.let { rule ->
                        CrmCouponItemView(
                            outerPadding = PaddingValues(
                                horizontal = 16.dp,
                                vertical = 6.dp
                            ),
                            padding = PaddingValues(start = 14.dp, top = 16.dp, bottom = 16.dp),
                            width = 98.dp,
                            height = 125.dp,
                            valueStyle = TextStyle(
                                fontSize = 15.sp,
                                fontWeight = FontWeight.W500
                            ),
                            title = it.title ?: "",
                            minSpend = rule.min_consumption,
                            maxDeduct = rule.max_discount,
                            discountType = it.discount_type ?: "",
                            fixedAmount = rule.discount,
                            percent = rule.discount_percent,
                            note = stringResource(id = R.string.crm_vip_time_period) +" " +(it.using_time_rule?.expired_interval?:0),
                            deliveryType = it.using_time_rule?.when_use,
                            onRedeem = {
                                viewModel.selectItem(it)
                            },
                            redeemLabel = stringResource(id = R.string.crm_vip_send)
                        )
                    }

                }
            })

        }
    // The dialog needs both sheetVisible and a selected item with a discount rule, so a visible
    // sheet with no rule shows nothing. The !! below holds only because the safe-call chain
    // already produced a rule from selectedItem.
    if (viewModel.sheetVisible.value){
        viewModel.selectedItem?.discount_rule_info?.let { rule ->
            val selectedItem = viewModel.selectedItem!!
            CrmCouponOperatorConfirmDialog(
                title = stringResource(id = R.string.crm_vip_send_coupon),
                couponTitle = selectedItem.title ?: "",
                minSpend = rule.min_consumption,
                maxDeduct = rule.max_discount,
                discountType = selectedItem.discount_type ?: "",
                fixedAmount = rule.discount,
                percent = rule.discount_percent,
                note = stringResource(id = R.string.crm_vip_time_period) +" " + (selectedItem.using_time_rule?.expired_interval
                    ?: 0),
                deliveryType = selectedItem.using_time_rule?.when_use,
                confirmText = stringResource(id = R.string.crm_vip_send),
                onCancel = {
                    viewModel.clearSelection()
                }, onConfirm = {
                    viewModel.sendCoupons()
                }
            )
        }
    }
    // A non-blank message shows the toast, and its dismiss callback blanks the message so the same
    // text is not shown again on the next recomposition.
    if (viewModel.message.value.isNotBlank()) {
        CommonToast(text = viewModel.message.value) {
            viewModel.message.value = ""
        }
    }
    // While a send is running, a full-size loading view with its own background is drawn.
    if (viewModel.sending.value) {
        CommonLoading(modifier = Modifier.fillMaxSize().background(color = ThemeColors.colorS))
    }
}
