/*
 * Shows the checkout history screen: a scaffold whose body switches on the view model's load state
 * between a spinner, a list of completed orders, or an empty view. CheckoutHistoryPage and
 * CheckoutHistoryCompletedContent each call viewModel(), and within the same ViewModelStoreOwner
 * both get the same CheckoutHistoryViewModel, so the list reads the orders whose loading state the
 * page checked. Each order becomes a white card: a cashier and time header, then a price breakdown
 * in a fixed order (subtotal, discounts, taxes, fees, charges, coupon, rounding, total, payments,
 * change). Breakdown rows are drawn by SplitNormalPayInfoRow, and the total and change lines by
 * SplitTotalPayInfoRow.
 */
package com.fensaren.phone_checkout.checkout_history.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.TimeUtils
import kotlin.math.absoluteValue

import app.checkout.ui2.renderPaymentInfo
import app.payment.PaymentChannelNames.channelLabel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.CommonEmpty
import com.fensaren.phone_common.ui.view.CommonLoading
import com.fensaren.project_common.utils.PriceFormatter
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import fee.calc.formatAdditionalCost
import fee.calc.formatServiceFee
import ext.isTrue

/*
 * @Description 结算历史
 */
@Composable
fun CheckoutHistoryPage() {
    // viewModel() is scoped to the nearest ViewModelStoreOwner, so this is the same instance the
    // completed list fetches again below.
    val viewModel: CheckoutHistoryViewModel = viewModel()
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = CheckoutHistoryPageComposables.topBar,
        backgroundColor = ThemeColors.colorR,
    ) {
        // Only Loading and Completed have their own branches; any other LoadState falls to the
        // empty view, pushed 140dp down from the top.
        when (viewModel.loadState) {
            LoadState.Loading -> CommonLoading(modifier = Modifier.fillMaxSize())
            LoadState.Completed -> CheckoutHistoryCompletedContent()
            else -> CommonEmpty(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 140.dp)
            )
        }
    }
}

/*
 * @Description 完成
 */
@Composable
fun CheckoutHistoryCompletedContent() {
    // Same view model instance as in CheckoutHistoryPage, so orders here are the data whose load
    // state was Completed.
    val viewModel: CheckoutHistoryViewModel = viewModel()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // One card per order, in the order the view model's list holds them.
        items(viewModel.orders) {
            // This flag picks the tax mode for the whole card: when true, discounts show their
            // tax-inclusive totals and the separate tax rows are hidden; when false, the net
            // discount amounts are shown and each positive tax gets its own row.
            val isAmountWithTaxIncluded = it.fare.is_sale_price_inclusive_tax.isTrue()
            // Clip comes before background so the white fill follows the card shape, and padding
            // comes last so the content sits inside the filled area.
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppShapes.card)
                    .background(Color.White)
                    .padding(horizontal = 12.dp, vertical = 16.dp)
            ) {
                // 收银员
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Label from resources, then a colon and the operator's nickname, such as
                    // "Cashier: Ann".
                    Text(
                        text = "${stringResource(R.string.checkout_cashier)}: ${it.operator_info.nickname}",
                        style = AppTypography.bodyLarge.copy(color = ThemeColors.colorC)
                    )

                    // create_at is passed as milliseconds to TimeUtils, which formats it with its
                    // default date-time pattern.
                    Text(
                        text = TimeUtils.millis2String(it.create_at),
                        style = AppTypography.caption.copy(color = ThemeColors.colorD)
                    )
                }

                // 分割线
                Divider(
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .fillMaxWidth()
                        .height(1.dp),
                    color = ThemeColors.colorR
                )

                // 总价
                SplitNormalPayInfoRow(
                    stringResource(R.string.checkout_dishes_total),
                    PriceFormatter.formatWithSymbol(it.fare.items_sub_total)
                )
                // 单品折扣
                it.special_discount_list?.forEach { special ->
                    // 含税用总折扣，不含税用折扣
                    val finalSpecialDiscount =
                        if (isAmountWithTaxIncluded) special.total_amount else special.amount
                    // 折扣大于0才显示
                    if (finalSpecialDiscount > 0) {
                        // Discount rows carry a leading minus; with tax included, a special
                        // discount whose total_amount is 150 is shown as "-" plus the formatted
                        // 150.
                        SplitNormalPayInfoRow(
                            stringResource(R.string.pay_discount_name, special.name),
                            "-" + PriceFormatter.formatWithSymbol(finalSpecialDiscount)
                        )
                    }
                }
                // 总单折扣
                val finalOrderDiscount =
                    (if (isAmountWithTaxIncluded) it.discount_info?.discount_total else it.discount_info?.discount_amount) ?: 0L
                // The row is shown only when discount_amount is positive, whatever the tax mode,
                // while the figure shown is discount_total when tax is included; a missing
                // discount_info counts as 0 and hides the row.
                if ((it.discount_info?.discount_amount ?: 0) > 0) {
                    SplitNormalPayInfoRow(
                        stringResource(R.string.pay_order_discount),
                        "-" + PriceFormatter.formatWithSymbol(finalOrderDiscount)
                    )
                }
                // 税
                if (!isAmountWithTaxIncluded) {
                    // Rows are shown only for taxes whose payable_amount is positive, which is
                    // what the !! below relies on; a null tax name falls back to the generic tax
                    // label.
                    it.fare.dishes_taxes?.forEach { tax ->
                        if ((tax.payable_amount ?: 0) > 0) {
                            SplitNormalPayInfoRow(
                                tax.name ?: stringResource(R.string.common_tax),
                                PriceFormatter.formatWithSymbol(tax.payable_amount!!)
                            )
                        }
                    }
                }

                // 服务费
                it.fare.service_fee?.let { fee ->
                    if ((fee.amount ?: 0) > 0) {
                        // The label comes from formatServiceFee, using the taxable flag from
                        // cal_method; a missing tax rate or name is passed as an empty string.
                        SplitNormalPayInfoRow(
                            formatServiceFee(
                                fee.cal_method?.is_taxable.isTrue(),
                                rate = fee.tax?.rate ?: "",
                                name = fee.tax?.name ?: ""
                            ),
                            PriceFormatter.formatWithSymbol(fee.amount ?: 0)
                        )
                    }
                }
                // 打包费
                if (it.fare.package_fee != null && it.fare.package_fee!! > 0) {
                    // Package fee appears only when it is present and positive, so a null or 0 fee
                    // adds no row.
                    SplitNormalPayInfoRow(
                        stringResource(R.string.print_packing_fee),
                        PriceFormatter.formatWithSymbol(it.fare.package_fee!!)
                    )
                }
                // 附加费
                it.additional_costs_list?.map { it ->
                    if (it.amount > 0) {
                        // An additional cost counts as taxed when its tax object is present; a
                        // missing rate or name is passed as an empty string along with the cost's
                        // own name.
                        SplitNormalPayInfoRow(
                            formatAdditionalCost(
                                it.tax != null,
                                it.tax?.rate ?: "",
                                it.tax?.name ?: "",
                                it.name
                            ), PriceFormatter.formatWithSymbol(it.amount)
                        )
                    }
                }
                // 外卖费
                if (it.fare.delivery_fee != null && it.fare.delivery_fee!! > 0) {
                    // Delivery fee follows the same rule as the package fee: present and positive,
                    // or no row.
                    SplitNormalPayInfoRow(
                        stringResource(R.string.print_delivery_fee),
                        PriceFormatter.formatWithSymbol(it.fare.delivery_fee!!)
                    )
                }

                // 暂记项目
                it.temporary_charge_list?.map {
                    // Temporary charges with an amount of 0 or less are skipped.
                    if (it.amount > 0) {
                        // Three known keys map to localized labels; any other name is shown as it
                        // is, and a null name becomes an empty label.
                        val name = when (it.name) {
                            "special_food" -> stringResource(R.string.temporary_charge_special_food)
                            "compensation" -> stringResource(R.string.temporary_charge_compensation)
                            "extra_service" -> stringResource(R.string.temporary_charge_extra_service)
                            else -> it.name ?: ""
                        }
                        // Temporary charges are added amounts, so they carry no sign prefix.
                        SplitNormalPayInfoRow(name, PriceFormatter.formatWithSymbol(it.amount))
                    }
                }

                // 券抵扣
                it.fare.coupon_total?.toLong()?.let { coupon ->
                    if (coupon > 0) {
                        // coupon_total is turned into a Long first; only a positive value gets a
                        // row, shown with a minus.
                        SplitNormalPayInfoRow(
                            stringResource(R.string.voucher), "-" + PriceFormatter.formatWithSymbol(
                                coupon
                            )
                        )
                    }
                }

                // 抹零
                it.fare.round_down_total.let { round ->
                    if (round != 0L) {
                        // The sign is flipped for display: a round_down_total of 30 shows "-" plus
                        // the formatted 30, while -20 shows "+" plus the formatted 20; 0 adds no
                        // row.
                        SplitNormalPayInfoRow(
                            stringResource(
                                R.string.print_round_down
                            ),
                            if (round < 0) {
                                "+" + PriceFormatter.formatWithSymbol(round.absoluteValue)
                            } else {
                                "-" + PriceFormatter.formatWithSymbol(round.absoluteValue)
                            }
                        )
                    }
                }

                // 合计
                SplitTotalPayInfoRow(
                    stringResource(R.string.checkout_total),
                    PriceFormatter.formatWithSymbol(it.fare.display_total)
                )

                // 分割线
                Divider(
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .fillMaxWidth()
                        .height(1.dp),
                    color = ThemeColors.colorR
                )

                // 支付方式
                it.payment_info_list?.map { payment ->
                    SplitNormalPayInfoRow(
                        channelLabel(
                            payment.pay_channel, payment.pay_sub_channel, payment.payment_form
                        ), PriceFormatter.formatWithSymbol(payment.amount)
                    )
                }

                // 聚合支付
                val payChannel = it.payment_info_list?.firstOrNull()?.pay_channel
                // Only the first payment's channel is checked; when it is "ghl" or "ezetap",
                // renderPaymentInfo gets that first payment and the order's create_at.
                if (payChannel == "ghl" || payChannel == "ezetap") {
                    // A non-null payChannel means the list is non-null and has a first element,
                    // which the !! and first() rely on.
                    renderPaymentInfo(it.payment_info_list!!.first(), it.create_at)
                }


                // 找零
                if (it.fare.change_total > 0) {
                    // Change is shown in the larger total style, with a minus, and only when it is
                    // greater than 0.
                    SplitTotalPayInfoRow(
                        stringResource(R.string.checkout_change),
                        "-" + PriceFormatter.formatWithSymbol(it.fare.change_total)
                    )
                }
            }
        }
    }
}

// 分割订单的付款方式、打折信息等
@Composable
fun SplitNormalPayInfoRow(title: String, price: String) {
    // Draws one breakdown line, with the title on the left and the already formatted price on the
    // right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives the title all the space left after the price, so a long title wraps
        // instead of squeezing the price.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = AppTypography.caption.copy(color = ThemeColors.colorD)
        )
        // Keeps a 4dp gap between the title and the price when the title fills its space.
        Spacer(Modifier.width(4.dp))
        Text(
            text = price,
            style = AppTypography.title.copy(color = ThemeColors.colorC)
        )
    }
}

// 分割订单统计信息
@Composable
fun SplitTotalPayInfoRow(title: String, price: String) {
    // Draws one emphasized line, such as the total or change, with a larger title and the price in
    // colorI.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Unlike the breakdown row, the title has no weight, so the SpaceBetween arrangement alone
        // pushes the price to the right edge.
        Text(
            text = title,
            style = AppTypography.title.copy(color = ThemeColors.colorC)
        )
        Text(
            text = price,
            style = AppTypography.bodyLarge.copy(color = ThemeColors.colorI)
        )
    }
}
