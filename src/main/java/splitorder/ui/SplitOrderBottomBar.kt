/*
 * Builds the bottom bar of the split-order screen from state held in SplitOrderViewModel: fee
 * rows, the payable total and a confirm button. Tax and service-fee rows are shown as fixed, and
 * the packing-fee and additional-cost rows let the user toggle them through the view model. The
 * confirm button packs the view model's selections into a SplitOrderResultModel, sets it as the
 * calling activity's result and finishes that activity. FeeItemView draws each fee row and reports
 * taps back to the caller's onClick.
 */
package splitorder.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.split3.toCheckoutAdditionalCosts
import app.checkout.split3.toCheckoutDishes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.project_common.utils.PriceFormatter
import fee.calc.formatAdditionalCost
import fee.calc.formatServiceFee
import ext.isTrue
import ui.clickeffect.clickableNoIndication

/**
 * Reads every value from the view model during composition, so the bar only changes when the view
 * model's observed state changes and triggers recomposition.
 */
@Composable
fun SplitOrderBottomBar() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this bar
    // shares its state with any other composable using the same owner.
    val splitOrderViewModel = viewModel<SplitOrderViewModel>()
    // Requires the composition's context to be an Activity, because the result is set on it and it
    // is finished from here.
    val activity = LocalContext.current as Activity
    val orderDetail = splitOrderViewModel.orderDetail
    val paymentInfo = orderDetail?.payment?.getPaymentInfo()
    // Null whenever any link in the chain is null, and then no additional-cost rows are drawn.
    val unpaidFees = paymentInfo?.unpaid_additional_costs
    // Counts only dishes whose isSelected value is true, and this count gates the confirm button.
    val selectedCount =
        splitOrderViewModel.dishes.values.count { selection -> selection.isSelected.value }
    val totalPayment = splitOrderViewModel.payable
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The tax row appears only when sale prices exclude tax and the tax amount is above
            // zero. It is fixed: it cannot be toggled and its click does nothing.
            if (!splitOrderViewModel.salePriceInclusiveTax &&
                splitOrderViewModel.taxAmount.value > 0L
            ) {
                FeeItemView(
                    title = splitOrderViewModel.orderDetail?.fare?.dishes_taxes?.firstOrNull()?.name
                        ?: stringResource(R.string.common_tax),
                    isEnable = false,
                    isSelected = true,
                    price = splitOrderViewModel.taxAmount.value,
                    onClick = {}
                )
            }

            // The service-fee row needs an unpaid service fee on the payment, and its amount is
            // computed by the view model's fee request, not read from that payment field.
            val unpaidServiceFee = splitOrderViewModel.orderDetail.getPayment()?.unpaid_service_fee
            if (unpaidServiceFee != null) {
                val serviceFeeAmount = splitOrderViewModel
                    .buildFeeRequest()
                    .getUnpaidServiceCost()
                    .amount
                // A zero or negative computed amount hides the row even though an unpaid service
                // fee exists.
                if (serviceFeeAmount > 0L) {
                    FeeItemView(
                        title = formatServiceFee(
                            hasServiceFee = (unpaidServiceFee.cal_method?.is_taxable).isTrue(),
                            rate = unpaidServiceFee.tax?.rate ?: "",
                            name = unpaidServiceFee.tax?.name ?: ""
                        ),
                        isEnable = false,
                        isSelected = true,
                        price = serviceFeeAmount,
                        onClick = {}
                    )
                }
            }

            // Reduces to hiding the row only when the packing fee is included and equals zero. For
            // example, included with 0 hides it, excluded with 0 shows an unselected row priced 0,
            // and included with 300 shows a selected row.
            if (
                !splitOrderViewModel.includePackageFee.value ||
                (splitOrderViewModel.includePackageFee.value &&
                        splitOrderViewModel.packageFee.value != 0L)
            ) {
                FeeItemView(
                    title = stringResource(R.string.common_packing_fee),
                    isEnable = true,
                    isSelected = splitOrderViewModel.includePackageFee.value,
                    price = splitOrderViewModel.packageFee.value,
                    onClick = {
                        splitOrderViewModel.togglePackageFee()
                    }
                )
            }
            // Rows follow the order of the unpaid fees, and each fee needs a view-model entry
            // under the same name. Two unpaid fees with the same name would both draw that one
            // entry.
            unpaidFees?.filterNotNull()?.forEach { fee ->
                if (splitOrderViewModel.additionalCosts.containsKey(fee.name)) {
                    val additionalCost =
                        splitOrderViewModel.additionalCosts[fee.name]!!
                    // Costs with zero amount are skipped.
                    if (additionalCost.amount.value > 0) {
                        FeeItemView(
                            title = formatAdditionalCost(
                                hasServiceFee = additionalCost.tax != null,
                                rate = additionalCost.tax?.rate ?: "",
                                taxName = additionalCost.tax?.name ?: "",
                                costName = additionalCost.name,
                            ),
                            isEnable = additionalCost.canSelect,
                            isSelected = additionalCost.isSelected.value,
                            price = additionalCost.amount.value,
                            onClick = {
                                splitOrderViewModel.toggleAdditionalCost(additionalCost.name)
                            }
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.checkout_payable),
                style = AppTypography.headline.copy(color = ThemeColors.colorC)
            )

            // Shows the payable amount captured at the start of this composition.
            Text(
                text = PriceFormatter.formatWithSymbol(totalPayment),
                style = AppTypography.headline.copy(color = ThemeColors.colorI)
            )
        }
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp),
            color = ThemeColors.colorR
        )
        CommonButton(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .fillMaxWidth(),
            text = stringResource(R.string.checkout_split_and_checkout),
            style = ButtonStyle.Primary,
            size = ButtonSize.Large,
            enabled = selectedCount > 0 || totalPayment > 0,
            onClick = {
                // The payable amount is read again at click time
                if (selectedCount > 0 || splitOrderViewModel.payable > 0) {
                    // Stores the result under the key "split_order". It holds the converted
                    // additional costs, the converted dishes, the current payable and the package
                    // fee computed by the view model.
                    activity.setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra(
                            "split_order",
                            SplitOrderResultModel(
                                splitOrderViewModel.additionalCosts.toCheckoutAdditionalCosts(),
                                splitOrderViewModel.dishes.toCheckoutDishes(),
                                splitOrderViewModel.payable,
                                splitOrderViewModel.computePackageFee()
                            )
                        )
                    )
                    // Called after setResult so that the result set above is the one delivered to
                    // the caller.
                    activity.finish()
                }
            }
        )
    }
}

/**
 * Draws one fee row: a status icon, a title that fills the free width and a formatted price. A tap
 * anywhere on the row sends the title to onClick.
 */
@Composable
fun FeeItemView(
    title: String,
    isEnable: Boolean,
    isSelected: Boolean,
    price: Long,
    onClick: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickableNoIndication {
                onClick(title)
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter =
                painterResource(
                    if (isEnable && isSelected) {
                        R.drawable.ic_split_selected
                    } else if (isEnable && !isSelected) {
                        R.drawable.ic_split_unselected
                    } else {
                        R.drawable.ic_split_selected_unable
                    }
                ),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
        )
        // weight(1f) takes the space left over, which pushes the price to the end of the row.
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            style = AppTypography.body.copy(ThemeColors.colorF)
        )
        Text(
            text = PriceFormatter.formatWithSymbol(price),
            style = AppTypography.caption.copy(ThemeColors.colorC)
        )
    }
}
