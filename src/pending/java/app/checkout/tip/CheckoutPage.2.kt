package app.checkout.tip

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import app.common.StringResources
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.CommissionFeeModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ui.view.CommonScanCodeTextField
import com.fensaren.project_common.utils.PriceFormatter
import kiosk.theme.KioskThemeManager
import kotlin.math.absoluteValue
import kotlinx.coroutines.delay
import ui.clickeffect.clickWithEffect
import ui.dialog.CommonConfirmParams
import ui.dialog.ConfirmDialogController

@Composable
fun NewCheckoutPageContentView() {
    // Throws ClassCastException if this composable is hosted by any activity other than
    // CheckoutActivity.
    val activity = LocalContext.current as CheckoutActivity
    val viewModel: CheckoutViewModel = viewModel()

    val splitPaymentState: CheckoutSplitPaymentInfoModel? = viewModel.splitPaymentList.firstOrNull()?.value
    // With a split payment the first entry's amount is shown, and a null amount shows as 0.
    // Otherwise the total comes from payTypeState.
    val amountTotal = if (splitPaymentState != null) splitPaymentState.amount ?: 0L else viewModel.payTypeState.value
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp)) {
        // top
        TitleBarView()

        // Middle content
        Spacer(modifier = Modifier.height(240.dp))
        Text(stringResource(R.string.order_total_sale_amount), style = AppTypography.headline.copy(color = ThemeColors.colorD))
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            val currencySymbol = PriceFormatter.getCurrencySymbol()
            Text(currencySymbol, style = AppTypography.display.copy(color = ThemeColors.colorC), overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(PriceFormatter.formatAmount(amountTotal), style = AppTypography.display.copy(color = ThemeColors.colorC), overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // 服务费逻辑
        val commissionFeeModel: CommissionFeeModel? = splitPaymentState?.commission_fee_model
        // A null fee model or a null amount counts as 0, so the fee line appears only for a
        // strictly positive amount.
        if ((commissionFeeModel?.amount ?: 0L) > 0) {
            Spacer(modifier = Modifier.height(20.dp))
            val commissionFeeName = commissionFeeModel?.name
            // Spaces are stripped so the fee reads as one token inside the "incl" text.
            val commissionFeeAmount = PriceFormatter.formatWithSymbol(commissionFeeModel?.amount ?: 0L, showSign = false).replace(" ", "")
            val commissionFeeText = stringResource(R.string.common_incl, "$commissionFeeName $commissionFeeAmount")
            Text("($commissionFeeText)", style = AppTypography.body.copy(color = ThemeColors.colorShadeA))
        }
        // 现金折扣
        val cashPriceDiscountAmount = splitPaymentState?.cash_price_discount_amount
        if ((cashPriceDiscountAmount != null) && (cashPriceDiscountAmount != 0L)) {
            Spacer(modifier = Modifier.height(20.dp))
            val cashPriceDiscountText = stringResource(R.string.cash_discount)
            // A positive discount is shown with a leading "-", for example 150 shows as "-" plus
            // the formatted 150. A negative value shows only its absolute value, with no sign.
            val cashPriceAmount = (if (cashPriceDiscountAmount > 0) {
                "-"
            } else {
                ""
            }) + PriceFormatter.formatWithSymbol(cashPriceDiscountAmount.absoluteValue, showSign = false).replace(" ", "")
            Text("($cashPriceDiscountText: $cashPriceAmount)", style = AppTypography.body.copy(color = ThemeColors.colorShadeA))
        }

        Spacer(modifier = Modifier.height(120.dp))
        val payStatus = viewModel.payStatusState.value
        // Any status other than these four renders nothing between the spacers.
        when (payStatus) {
            "select_tip" -> {
                tipSelectView()
                Spacer(modifier = Modifier.height(96.dp))
            }
            "select_pay_type" -> {
                Text(text = stringResource(R.string.kiosk_choose_payment_method), style = AppTypography.headline.copy(color = ThemeColors.colorC))
                Spacer(modifier = Modifier.height(40.dp))
                PayTypeView()
                Spacer(modifier = Modifier.height(160.dp))
            }
            "scan_code" -> {
                // 扫码组件
                Text(text = stringResource(R.string.kiosk_show_pay_code_tips), style = AppTypography.headline.copy(color = ThemeColors.colorC))
                Spacer(modifier = Modifier.height(40.dp))
                Box(contentAlignment = Alignment.TopStart) {
                    // Each scanned code is checked first, and then the activity is told that the
                    // pay step may have changed.
                    CommonScanCodeTextField {
                        viewModel.checkPayResult(it)
                        activity.onPayStepChanged()
                    }
                    val payPrompt = KioskThemeManager.setting?.payment_setting?.scan_code_payment_picture ?: ""
                    payTypeTipsImageView(payPrompt)
                }
                Spacer(modifier = Modifier.height(100.dp))
            }
            "card" -> {
                Text(
                    text = stringResource(R.string.kiosk_credit_pay_tips),
                    style = AppTypography.headline.copy(color = ThemeColors.colorC)
                )
                Spacer(modifier = Modifier.height(40.dp))
                val cardPrompt = KioskThemeManager.setting?.payment_setting?.bank_card_payment_picture ?: ""
                payTypeTipsImageView(cardPrompt)
                Spacer(modifier = Modifier.height(100.dp))
            }
        }

        // 返回按钮显示逻辑
        if (!viewModel.resumedState.value && viewModel.payStatusState.value != "select_tip") {
            // Press state drives both the border and the label colour. It resets whenever the
            // button leaves composition.
            val isSelected = remember { mutableStateOf(false) }
            val backBoxBorderColor = if (isSelected.value) ThemeColors.colorState else ThemeColors.colorP
            val backBoxModifier = Modifier.width(480.dp).height(100.dp).clip(AppShapes.button).border(2.dp, backBoxBorderColor, AppShapes.button)
            Box(
                contentAlignment = Alignment.Center,
                modifier = backBoxModifier.clickWithEffect(onPressedChange = { isSelected.value = it }) {
                    // On the method-selection step, an error state only resets the payment.
                    // Otherwise the user must confirm, and cancelling ends the Stripe payment and
                    // closes the activity.
                    if (viewModel.payStatusState.value == "select_pay_type") {
                        if (viewModel.errorState2.value) {
                            viewModel.resetPaymentState()
                        } else {
                            // 取消
                            val params = CommonConfirmParams(
                                StringResources.getString(R.string.kiosk_return_will_cancel_order),
                                cancelButtonAction = {
                                    viewModel.finishStripePayment()
                                    activity.finish()
                                }
                            )
                            ConfirmDialogController.show(params)
                        }
                        return@clickWithEffect
                    }
                    if (viewModel.payStatusState.value == "select_tip") {
                        // 重置页面状态
                        viewModel.resetPayState()
                        return@clickWithEffect
                    }
                    // From the scan or card step, go back to method selection, notify the
                    // activity, then end the Stripe payment.
                    viewModel.payStatusState.value = "select_pay_type"
                    activity.onPayStepChanged()
                    viewModel.finishStripePayment()
                }.padding(horizontal = 48.dp)
            ) {
                // 等待 3 分钟无操作时，自动取消支付
                val waitingSeconds = remember { mutableStateOf(180) }
                // The 180-second countdown restarts whenever the pay status changes. Because it
                // lives inside the button, it also restarts when the button reappears.
                LaunchedEffect(viewModel.payStatusState.value) {
                    waitingSeconds.value = 180
                }
                // This effect is keyed on the remaining seconds, so each decrement relaunches it
                // for the next tick. At 0 it calls cancelPayment once and schedules no further
                // tick.
                LaunchedEffect(waitingSeconds.value) {
                    if (waitingSeconds.value == 0) {
                        viewModel.cancelPayment {}
                    }
                    if (waitingSeconds.value > 0) {
                        delay(1000)
                        waitingSeconds.value -= 1
                    }
                }
                val actionColor = if (isSelected.value) ThemeColors.colorState else ThemeColors.colorD
                // The label shows the seconds left, for example "(180s)" when the countdown
                // starts.
                Text("${stringResource(R.string.kiosk_back)} (${waitingSeconds.value}s)", style = AppTypography.body.copy(color = actionColor))
            }
        }
    }
}
