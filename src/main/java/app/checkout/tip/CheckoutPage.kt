/*
 * Draws the kiosk checkout screens and switches between them on the string in
 * CheckoutViewModel.payStatusState. NewCheckoutPage picks the failure, success, result-check
 * spinner or content view, and the content view then switches again between the tip, payment-type,
 * scan-code and card steps. Every view gets the same view model through viewModel(), so a write
 * such as payStatusState or resumedState in one view recomposes the others. Countdowns are
 * LaunchedEffects keyed on their own counter, and at zero they cancel or reset the payment.
 * Callbacks also call the hosting CheckoutActivity, so these views must run inside that activity.
 */
package app.checkout.tip

import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.ui.PaymentTerminalErrorTips
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.CommonDialogForMainEvent
import com.fensaren.phone_common.ui.view.CommonToastForMainEvent
import com.fensaren.phone_common.ui.view.ShowLoadingTips
import ui.clickeffect.clickableNoIndication
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import app.theme.AppShapes
import app.common.StringResources
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.CommissionFeeModel
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_common.ui.view.CommonScanCodeTextField
import com.fensaren.project_common.utils.PriceFormatter
import kiosk.theme.KioskThemeManager
import kotlin.math.absoluteValue
import kotlinx.coroutines.delay
import ui.clickeffect.clickWithEffect
import ui.dialog.CommonConfirmParams
import ui.dialog.ConfirmDialogController
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.widthIn
import app.checkout.selectPayType
import androidx.compose.foundation.shape.RoundedCornerShape
import ui.clickeffect.rememberUrlPainter
import androidx.compose.ui.text.TextStyle
import android.app.Activity

/// 支付中展示Loading圆圈旋转
@Composable
fun LoadingTipsView() {
    // Spinner screen shown while the payment result is being checked: the title bar, then a
    // rotating image and a caption lower down the screen.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        TitleBarView()


        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 480.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The angle is read only inside graphicsLayer, so each frame's change redraws the
            // layer rather than recomposing this Column.
            var rotationAngle by remember { mutableFloatStateOf(0f) }
            // Keyed on Unit, the loop starts once when this view enters composition and runs every
            // frame until the view leaves and the effect is cancelled.
            LaunchedEffect(Unit) {
                // 旋转周期（纳秒）
                val rotationSpeed = 200_000_000L
                // Holds the previous frame's position within the 200 ms cycle, in nanoseconds, and
                // is used only to detect the wrap-around.
                var lastMillis = 0L
                while (true) {
                    withFrameNanos {
                        // Frame time modulo the cycle. For example, 1_050_000_000 ns gives
                        // 50_000_000, a quarter of the way through a cycle.
                        val currentTime = it % rotationSpeed
                        // A drop means a new cycle has begun. For example, 190_000_000 on the
                        // previous frame and then 10_000_000 resets the angle to 0 for that frame.
                        if (currentTime < lastMillis) {
                            // 当循环结束时，从零开始新的一轮旋转
                            lastMillis = currentTime
                            rotationAngle = 0f
                        } else {
                            // 否则，按帧时间计算旋转角度
                            lastMillis = currentTime
                            // The angle comes from the full frame time, so one full turn passes
                            // every 200 ms. For example, 1_050_000_000 ns gives 1890 degrees,
                            // which draws the same as 90.
                            rotationAngle = (it / rotationSpeed.toFloat()) * 360f
                        }
                    }
                }
            }
            // The image has an empty click handler, so a tap on the spinner runs no action.
            Image(painter = painterResource(id = R.drawable.ic_pay_loading),
                contentDescription = null,
                modifier = Modifier
                    .size(345.dp)
                    .graphicsLayer {
                        rotationZ = rotationAngle
                    }.clickableNoIndication {  }
            )
            Spacer(modifier = Modifier.height(40.dp))
            Text(stringResource(R.string.kiosk_check_pay_result),
                style = AppTypography.body.copy(color = ThemeColors.colorC), textAlign = TextAlign.Center)

        }
    }
}

/// 结账页面，根据支付状态展示对应视图
@Composable
fun NewCheckoutPage(
    previewView: PreviewView,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every view in
    // this file that calls it with the same owner reads and writes the same state.
    val model = viewModel<CheckoutViewModel>()
    // The Scaffold's content padding is ignored. Both children fill the content area, and the
    // white Box is composed after the preview.
    Scaffold { _ ->
        if (model.payStatusState.value != "pay_success") {
            // The factory returns the caller's PreviewView rather than creating one, so the caller
            // owns it. At 0.1 dp it stays in the hierarchy but is close to invisible, and it is
            // removed once the status becomes pay_success.
            AndroidView(
                factory = {
                    previewView
                },
                modifier = Modifier
                    .size(0.1.dp) // 设置容器的大小，可以调整以适应实际需求
            )
        }

        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            // pay_success and pay_at_cashier_success show the same success view. Every other
            // string, including select_tip, select_pay_type, scan_code and card, falls through to
            // the content view, which does its own switch.
            when (model.payStatusState.value) {
                "pay_fail" -> {
                    PayFailView()
                }
                "pay_success" -> {
                    PaySuccessView()
                }
                "pay_at_cashier_success" -> {
                    PaySuccessView()
                }
                "check_pay_result_loading" -> {
                    LoadingTipsView()
                }
                else -> {
                    NewCheckoutPageContentView()
                }
            }
        }
    }

    // The overlays below are composed after the Scaffold, each behind its own check, so several
    // loading tips can be composed at the same time.
    if (model.isEcrVerifying.value) {
        ShowLoadingTips(message = stringResource(id = R.string.ecr_verifying))
    }

    //  正在准备支付loading
    if (model.isLoading.value) {
        ShowLoadingTips("Prepare pay...")
    }

    // This shows for every cashierStatus other than Completed, not only while loading.
    if (model.cashierStatus.value != LoadState.Completed){
        ShowLoadingTips("loading...")
    }

    // Dismissing the tips clears the string, and the blank check then removes them on the next
    // recomposition.
    if (model.terminalErrorTips.value.isNotBlank()) {
        PaymentTerminalErrorTips(
            tips = model.terminalErrorTips.value, onDismiss = {
                model.terminalErrorTips.value = ""
            }
        )
    }

    if (model.statusText.value.isNotBlank()) {
        ShowLoadingTips(model.statusText.value)
    }

    CommonDialogForMainEvent()
    CommonToastForMainEvent()
}

@Composable
fun NewCheckoutPageContentView() {
    // The cast throws ClassCastException if this view is hosted by any other context. The activity
    // is needed for onPayStepChanged and finish.
    val activity = LocalContext.current as CheckoutActivity
    val viewModel: CheckoutViewModel = viewModel()

    // This is null when splitPaymentList is empty or its first entry holds null, and then every
    // split-payment detail below is skipped.
    val splitPaymentState: CheckoutSplitPaymentInfoModel? = viewModel.splitPaymentList.firstOrNull()?.value
    // With a split payment the first entry's amount is shown, and a null amount shows as 0.
    // Otherwise the total comes from unpaidAmountState.
    val amountTotal = if (splitPaymentState != null) splitPaymentState.amount ?: 0L else viewModel.unpaidAmountState.value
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
            val currencySymbol = PriceFormatter.currencySymbol
            Text(currencySymbol, style = AppTypography.display.copy(color = ThemeColors.colorC), overflow = TextOverflow.Ellipsis, maxLines = 1)
            // The currency symbol and the amount are two single-line Texts, each cut off with an
            // ellipsis on its own if too wide.
            Text(PriceFormatter.formatAmount(amountTotal), style = AppTypography.display.copy(color = ThemeColors.colorC), overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // 服务费逻辑
        val commissionFeeModel: CommissionFeeModel? = splitPaymentState?.commission_fee_model
        // A null fee model or a null fee amount counts as 0, so the fee line appears only for a
        // positive fee.
        if ((commissionFeeModel?.amount ?: 0L) > 0) {
            Spacer(modifier = Modifier.height(20.dp))
            val commissionFeeName = commissionFeeModel?.name
            // Spaces are removed from the formatted fee before it is put into the common_incl
            // string, and the result is wrapped in parentheses.
            val commissionFeeAmount = PriceFormatter.formatWithSymbol(commissionFeeModel?.amount ?: 0L).replace(" ", "")
            val commissionFeeText = stringResource(R.string.common_incl, "$commissionFeeName $commissionFeeAmount")
            Text("($commissionFeeText)", style = AppTypography.body.copy(color = ThemeColors.colorShadeA))
        }
        // 现金折扣
        val cashPriceDiscountAmount = splitPaymentState?.cash_price_discount_amount
        // Both positive and negative discounts are shown. Only null and zero hide the line.
        if ((cashPriceDiscountAmount != null) && (cashPriceDiscountAmount != 0L)) {
            Spacer(modifier = Modifier.height(20.dp))
            val cashPriceDiscountText = stringResource(R.string.cash_discount)
            // A positive discount gets a leading minus before its formatted absolute value, and a
            // negative one shows the absolute value with no sign. For example, 250 shows as minus
            // plus the formatted 250, and -250 shows as the formatted 250 alone.
            val cashPriceAmount = (if (cashPriceDiscountAmount > 0) {
                "-"
            } else {
                ""
            }) + PriceFormatter.formatWithSymbol(cashPriceDiscountAmount.absoluteValue).replace(" ", "")
            Text("($cashPriceDiscountText: $cashPriceAmount)", style = AppTypography.body.copy(color = ThemeColors.colorShadeA))
        }

        Spacer(modifier = Modifier.height(120.dp))
        val payStatus = viewModel.payStatusState.value
        // A status with no branch here adds nothing between the spacer above and the back button
        // below.
        when (payStatus) {
            "select_tip" -> {
                TipSelectView()
                Spacer(modifier = Modifier.height(96.dp))
            }
            "select_pay_type" -> {
                Text(text = stringResource(R.string.kiosk_choose_payment_method), style = AppTypography.headline.copy(color = ThemeColors.colorC))
                Spacer(modifier = Modifier.height(40.dp))
                CheckoutPayTypeView()
                Spacer(modifier = Modifier.height(160.dp))
            }
            "scan_code" -> {
                // 扫码组件
                Text(text = stringResource(R.string.kiosk_show_pay_code_tips), style = AppTypography.headline.copy(color = ThemeColors.colorC))
                Spacer(modifier = Modifier.height(40.dp))
                Box(contentAlignment = Alignment.TopStart) {
                    // The scanned code is handed to checkPayResult first, and the activity is told
                    // about the step change afterwards.
                    CommonScanCodeTextField {
                        viewModel.checkPayResult(it)
                        activity.onPayStepChanged()
                    }
                    // An empty key is used when the theme setting or its payment setting is
                    // missing.
                    val payPrompt = KioskThemeManager.setting?.payment_setting?.scan_code_payment_picture ?: ""
                    PayTypeTipsImageView(payPrompt)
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
                PayTypeTipsImageView(cardPrompt)
                Spacer(modifier = Modifier.height(100.dp))
            }
        }

        // 返回按钮显示逻辑
        if (!viewModel.resumedState.value && viewModel.payStatusState.value != "select_tip") {
            val isSelected = remember { mutableStateOf(false) }
            val backBoxBorderColor = if (isSelected.value) ThemeColors.colorState else ThemeColors.colorP
            val backBoxModifier = Modifier.width(480.dp).height(100.dp).clip(AppShapes.button).border(2.dp, backBoxBorderColor, AppShapes.button)
            Box(
                contentAlignment = Alignment.Center,
                modifier = backBoxModifier.clickWithEffect(onPressedChange = { isSelected.value = it }) {
                    // On the method-selection step, an error state only resets the payment.
                    // Otherwise the user must confirm, and confirming ends the Stripe payment and
                    // closes the activity.
                    if (viewModel.payStatusState.value == "select_pay_type") {
                        // With isCardTypeSelecting set, the click only resets the payment state,
                        // with no dialog.
                        if (viewModel.isCardTypeSelecting.value) {
                            viewModel.resetPaymentState()
                        } else {
                            // 取消
                            val params = CommonConfirmParams(
                                StringResources.getString(R.string.kiosk_return_will_cancel_order),
                                onConfirm = {
                                    viewModel.finishStripePayment()
                                    activity.finish()
                                }
                            )
                            ConfirmDialogController.show(params)
                        }
                        // Return so the select_pay_type click never reaches the generic path
                        // below.
                        return@clickWithEffect
                    }
                    // The status is read at click time, so this branch runs only if the status has
                    // changed to select_tip since the button was composed.
                    if (viewModel.payStatusState.value == "select_tip") {
                        // 重置页面状态
                        viewModel.resetPayState()
                        return@clickWithEffect
                    }
                    // Any other step (scan_code, card and so on) goes back to the method list. The
                    // status is set and the activity notified before finishStripePayment runs.
                    viewModel.payStatusState.value = "select_pay_type"
                    activity.onPayStepChanged()
                    viewModel.finishStripePayment()
                }.padding(horizontal = 48.dp)
            ) {
                // 等待 3 分钟无操作时，自动取消支付
                val waitingSeconds = remember { mutableStateOf(180) }
                // Each change of payStatusState puts the counter back to 180, which also restarts
                // the ticking effect below because its key changes.
                LaunchedEffect(viewModel.payStatusState.value) {
                    waitingSeconds.value = 180
                }
                // Keyed on the counter, so each decrement relaunches the effect and gives one tick
                // per second. At 0 it calls cancelPayment once and stops, because nothing changes
                // the key again.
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
                // The label is followed by the remaining seconds in parentheses, for example 179s
                // one second after the start.
                Text("${stringResource(R.string.kiosk_back)} (${waitingSeconds.value}s)", style = AppTypography.body.copy(color = actionColor))
            }
        }
    }
}

@Composable
fun PayFailView() {
    // The cast requires a CheckoutActivity host. The activity is used for onPayFail.
    var ctx = LocalContext.current as CheckoutActivity

    var viewModel: CheckoutViewModel = viewModel()

    // Milliseconds, starting at 60 seconds and lowered by 1000 per tick. The label divides by 1000
    // to show seconds.
    var remainTime = remember { mutableStateOf(60000) }

    // The handler is disabled, so it does not intercept system back here.
    BackHandler(enabled = false) {

    }

    // Keyed on Unit, so the activity hears about the failure once each time this view enters
    // composition.
    LaunchedEffect(Unit) {
        ctx.onPayFail()
    }

    // Count down once per second; at zero go back to the payment type selection
    LaunchedEffect(remainTime.value) {
        // The delay runs before the check, so 0s stays on screen for one more second. From 60000
        // the return to the payment type happens about 61 seconds after the view appears.
        delay(1000)

        if (remainTime.value == 0) {
            // The return to the payment type is followed by clearing resumedState. This matches
            // the button's click handler below.
            viewModel.selectPayType()

            if(viewModel.resumedState.value){
                viewModel.resumedState.value = false
            }
        } else {
            remainTime.value = remainTime.value - 1000
        }
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TitleBarView()

        Column(modifier = Modifier.fillMaxWidth().padding(top = 500.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(id = R.drawable.ic_pay_fail),
                contentDescription = null,
                modifier = Modifier.size(160.dp)
            )

            Spacer(modifier = Modifier.height(40.dp))

            Text(text = stringResource(R.string.kiosk_payment_fail), style = AppTypography.title.copy(color = ThemeColors.colorC), textAlign = TextAlign.Center)

            // The failure reason and its spacer appear only for a non-empty reason.
            if (viewModel.payFailReason.value.length > 0) {
                Spacer(modifier = Modifier.height(40.dp))

                Text(text = viewModel.payFailReason.value, style = AppTypography.body.copy(color = ThemeColors.colorD), textAlign = TextAlign.Center)
            }

            Spacer(modifier = Modifier.height(240.dp))

            // The pressed state, driven by onPressedChange, switches the border and the label to
            // colorState.
            var pressed = remember { (mutableStateOf(false)) }

            var theme = if (pressed.value ) ThemeColors.colorState else ThemeColors.colorP

            Box(
                modifier = Modifier
                    .widthIn(min = 480.dp)
                    .height(100.dp)
                    .clip(AppShapes.button)
                    .border(2.dp, theme, AppShapes.button)
                    .clickWithEffect(pressedColor = Color.Transparent,
                        onPressedChange = { pressed.value = it }) {
                        // This does the same as the timeout: go back to the payment type selection
                        // and clear resumedState if it is set.
                        viewModel.selectPayType()

                        if(viewModel.resumedState.value){
                            viewModel.resumedState.value = false
                        }
                    }
                    .padding(horizontal = 48.dp),
                contentAlignment = Alignment.Center
            ) {
                // The seconds are integer division of the remaining milliseconds. For example,
                // 59000 shows 59s.
                Text(
                    text = stringResource(id = R.string.kiosk_back_to_payment_page) + " (" + (remainTime.value / 1000).toString() + "s)",
                    style = AppTypography.button.copy(
                        color = if (pressed.value) ThemeColors.colorState else ThemeColors.colorD
                    ),
                )
            }
        }
    }
}

@Composable
private fun PayTypeTipsImageView(
    painterKey: String
) {
    // A full-width box 620 dp high centres an image loaded through rememberUrlPainter from the
    // key. The callers pass an empty key when no picture is configured.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(620.dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = rememberUrlPainter(painterKey),
            contentDescription = null
        )
    }
}

@Composable
private fun TipActionItemView(
    modifier: Modifier = Modifier,
    label: String,
    selected: Boolean,
    height: Int = 128,
    amount: Long? = null,
    onClick: () -> Unit
) {
    // This passes no label and a trailing content lambda, so overload resolution picks the
    // slot-based TipActionItemView below rather than calling itself.
    TipActionItemView(
        modifier = modifier,
        selected = selected,
        height = height,
        onClick = onClick
    ) {
        // A given amount is shown in place of the label
        if (amount != null) {
            // The amount text is always colorState, selected or not, while the label text follows
            // the selected flag.
            Text(
                text = PriceFormatter.formatAmount(amount).replace(" ", ""),
                style = AppTypography.amount.copy(color = ThemeColors.colorState),
                textAlign = TextAlign.Center
            )
        } else {
            Text(
                text = label,
                style = AppTypography.label.copy(
                    color = if (selected) ThemeColors.colorState else ThemeColors.colorD
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun TipActionItemView(
    modifier: Modifier = Modifier,
    selected: Boolean,
    height: Int,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // The same 24 dp shape is used for clipping, the border and the white background, so all three
    // share one outline.
    val shape = RoundedCornerShape(24.dp)
    Box(
        modifier = modifier
            .height(height.dp)
            .clip(shape)
            .border(
                width = 2.dp,
                color = if (selected) ThemeColors.colorState else ThemeColors.colorP,
                shape = shape
            )
            .background(Color.White, shape)
            .clickableNoIndication(
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            content()
        }
        // A selected item gets the corner marker at its top end, drawn over the content because it
        // comes later in the Box.
        if (selected) {
            TipSelectedCornerView(Modifier.align(Alignment.TopEnd))
        }
    }
}

// Draws one tip percentage and its amount inside a tip action frame.
@Composable
fun TipRatioItemView(
    modifier: Modifier = Modifier,
    label: String,
    amount: Long,
    isSelected: Boolean,
    onSelect: () -> Unit
) {
    val checkoutViewModel: CheckoutViewModel = viewModel()
    // Ratio cells are 232 dp high, taller than the default 128 dp of the label cells, to fit two
    // lines.
    TipActionItemView(
        modifier = modifier,
        selected = isSelected,
        height = 232,
        onClick = onSelect
    ) {
        // The raw ratio string passes through normalizeRate before the percent sign is appended.
        val displayLabel = checkoutViewModel.normalizeRate(raw = label) + "%"
        Text(
            text = displayLabel,
            style = AppTypography.label.copy(
                color = if (isSelected) ThemeColors.colorState else ThemeColors.colorC
            ),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The amount is formatted with its currency symbol and all spaces are removed.
        val formattedAmount = PriceFormatter.formatWithSymbol(amount).replace(" ", "")
        Text(
            text = formattedAmount,
            style = AppTypography.amount.copy(
                color = if (isSelected) ThemeColors.colorState else ThemeColors.colorShadeA
            ),
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun TipSelectView() {
    // The cast requires an Activity host, and the Activity is handed to addTipAndPay when the tip
    // is confirmed.
    val context = LocalContext.current as Activity
    val vm = viewModel<CheckoutViewModel>()
    // Each tipRatios entry is used as the label, as the key passed to parseRateToFee and
    // selectRate, and for the equality test against selectedTipRatio.
    val list = vm.tipRatios
    val tipChosen = vm.tipChosenState.value
    val expandedState = remember { mutableStateOf(false) }
    val desc = stringResource(R.string.checkout_leave_tip_question)
    val descStyle = AppTypography.body.copy(color = ThemeColors.colorC)

    Text(
        text = desc, textAlign = TextAlign.Center, style = descStyle
    )
    Spacer(modifier = Modifier.height(40.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 gives each ratio an equal share of the row width, with 40 dp gaps.
        list.forEach { pay ->
            val modifier = Modifier.weight(1f)
            // An item counts as selected when selectedTipRatio holds exactly that item's value.
            val selected = vm.selectedTipRatio.value == pay
            TipRatioItemView(modifier = modifier, label = pay, amount = vm.parseRateToFee(pay), isSelected = selected) {
                vm.selectRate(pay)
            }
        }
    }
    Spacer(modifier = Modifier.height(40.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.Top,
    ) {
        val customText = stringResource(R.string.checkout_custom_tip)
        val tipAmount = vm.tipAmountState.value
        // Custom tip is enabled only when a tip choice is made, selectedTipRatio is blank and the
        // amount is above zero.
        val customEnabled = tipChosen && vm.selectedTipRatio.value.isBlank() && tipAmount > 0
        // A null amount is passed unless selectedTipRatio is blank and the amount is positive.
        val customTipAmount = if (vm.selectedTipRatio.value.isBlank() && tipAmount > 0) tipAmount else null
        // Tracing the flags: tipChosen true, blank ratio and amount 500 select the custom cell and
        // show 500 formatted. With tipChosen false the cell still shows 500 but is not selected.
        // An amount of 0 shows the label instead.
        TipActionItemView(modifier = Modifier.weight(1f), label = customText, amount = customTipAmount, selected = customEnabled) {
            // Tapping the custom cell only opens the dialog. The amount is stored when the dialog
            // confirms.
            expandedState.let { it.value = true }
        }

        val noTipText = stringResource(R.string.checkout_no_tip)
        // No tip is enabled under the same flag and blank selectedTipRatio, but only when the amount is
        // exactly 0.
        val freeEnabled = tipChosen && vm.selectedTipRatio.value.isBlank() && tipAmount == 0L
        // With a blank ratio and tipChosen set, this cell and the custom cell cannot both be
        // selected, since one needs the amount at 0 and the other above 0.
        TipActionItemView(modifier = Modifier.weight(1f), label = noTipText, selected = freeEnabled) {
            vm.selectFullPayment()
        }
    }

    Spacer(Modifier.height(160.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.Top,
    ) {
        val backSelected = remember { mutableStateOf(false) }
        // A 180-second counter, never reset by tip taps. Only leaving composition drops it, and at
        // 0 the same keyed-effect pattern calls cancelKioskOrder once.
        val payCountDown = remember { mutableStateOf(180) }
        // Counts down once per second; at zero the kiosk order is cancelled.
        LaunchedEffect(payCountDown.value) {
            if (payCountDown.value == 0) {
                vm.cancelKioskOrder {}
            }
            if (payCountDown.value > 0) {
                delay(1000)
                payCountDown.value = payCountDown.value - 1
            }
        }
        val backColor =
                if (backSelected.value) ThemeColors.colorState else ThemeColors.colorP
        Box(
                modifier = Modifier
                        .weight(1f)
                        .height(100.dp)
                        .clip(AppShapes.button)
                        .border(2.dp, backColor, AppShapes.button)
                        .clickWithEffect(onPressedChange = {
                            backSelected.value = it
                        }, onClick = {
                            vm.resetPayState()
                        })
                        .padding(vertical = 0.dp, horizontal = 48.dp),
                contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.kiosk_back) + " (${payCountDown.value}s)", style = AppTypography.button.copy(
                    color = if (backSelected.value) ThemeColors.colorState else ThemeColors.colorD))
        }

        val pressed = remember { mutableStateOf(false) }
        Box(
                modifier = Modifier.weight(1f).height(100.dp).clip(AppShapes.button)
                        .background(if (pressed.value) ThemeColors.colorState.copy(
                                alpha = 0.85f) else ThemeColors.colorState,
                                shape = AppShapes.button).clickWithEffect(onPressedChange = {
                            pressed.value = it
                        }, onClick = {
                            vm.addTipAndPay(context)
                        }), contentAlignment = Alignment.Center) {
            Text(
                    text = stringResource(R.string.common_confirm),
                    style = AppTypography.button.copy(color = Color.White),
            )
        }
    }

    // The dialog is composed only while expandedState is set. Its result goes to selectAmount
    // before the flag is cleared, and a plain dismiss only clears the flag.
    if (expandedState.value) {
        CustomTipDialog(onDismiss = {
            expandedState.value = false
        }) {
            vm.selectAmount(it)
            expandedState.value = false
        }
    }

}
