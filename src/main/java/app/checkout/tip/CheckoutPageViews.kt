/*
 * Kotlin Compose views for the kiosk checkout: a row of payment method tiles, a custom tip dialog
 * with a number keypad, a payment success screen that counts down back to the home page, a corner
 * badge for a selected tip and a title bar. The payment tiles read the kiosk payment settings from
 * KioskThemeManager and send taps to CheckoutViewModel. The success screen gets its texts, the
 * pickup code and the return home from that same view model. The tip dialog owns a remembered Long
 * state and hands it to its content, and the keypad reports digits, backspace and confirm through
 * callbacks. Tiles, keys and the home button share one pressed-state pattern: a remembered Boolean
 * that clickWithEffect's onPressedChange flips, read back to pick border and fill colours.
 */
package app.checkout.tip

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import ext.orFalse
import kiosk.theme.KioskThemeManager
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickWithEffect
import app.icons.IconScope
import app.icons.getPayAtCashier
import app.icons.getPayTypeCard
import app.icons.PayTypeScanCode
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.text.style.TextAlign
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.painterResource
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import kotlinx.coroutines.delay
import app.theme.AppShapes
import app.icons.getIcPayTakeReceipt
import androidx.compose.foundation.Canvas
import androidx.compose.material.Divider
import androidx.compose.ui.graphics.Path

/**
 * A single payment method tile; the border is highlighted while it is pressed.
 */
@Composable
private fun RowScope.CheckoutPayTypeItemView(icon: ImageVector, text: String, onClick: () -> Unit) {
    // Each tile has its own pressed flag, and the border colour reads it. It switches to
    // colorState while a press is held and back to colorP when the press ends.
    val isPressed = remember { mutableStateOf(false) }
    // weight(1f) splits the row's width equally among the tiles shown, so two tiles each take half
    // and three take a third, less the 40dp gaps. The clip comes before the border and click
    // modifiers, so the content is cut to the same 24dp rounded shape the border draws.
    Column(
        modifier = Modifier
            .weight(1f)
            .height(440.dp)
            .clip(RoundedCornerShape(24.dp))
            .border(
                2.dp,
                if (isPressed.value) ThemeColors.colorState else ThemeColors.colorP,
                RoundedCornerShape(24.dp)
            )
            .clickWithEffect(
                onPressedChange = { isPressed.value = it },
                onClick = { onClick() }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = rememberVectorPainter(icon),
            contentDescription = null,
            modifier = Modifier.size(200.dp)
        )
        Spacer(Modifier.height(40.dp))
        Text(
            text = text,
            style = AppTypography.label.copy(color = Color.Black)
        )
    }
}

/**
 * Row of the payment methods enabled in the kiosk settings, or the credit/debit choice
 * once a card type has to be picked.
 */
@Composable
internal fun CheckoutPayTypeView() {
    // viewModel() returns the view model scoped to the nearest ViewModelStoreOwner. PaySuccessView
    // obtains it the same way.
    val viewModel: CheckoutViewModel = viewModel()
    // This view must be hosted in an Activity context, because the cast throws if it is not.
    val activity = LocalContext.current as Activity
    // If either the setting or its payment_setting is null, the whole row is skipped and nothing
    // is drawn.
    val paymentSetting = KioskThemeManager.setting?.payment_setting
    if (paymentSetting != null) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(40.dp)
        ) {
            // isCardTypeSelecting picks between two modes. In one, only the credit and debit tiles
            // appear. In the other, the tiles for the configured methods appear. The mode is
            // entered through openCardTypeSelection from the card tile below.
            if (viewModel.isCardTypeSelecting.value) {
                // The credit and debit tiles differ only in their label and in the last argument,
                // "credit" or "debit". Both pass bank_card_method with !!, so they rely on that
                // setting being non-null whenever this mode is shown.
                CheckoutPayTypeItemView(
                    IconScope.getPayTypeCard,
                    stringResource(R.string.kiosk_credit_card),
                    onClick = {
                        viewModel.startCardPayment(activity, "card_payment", paymentSetting.bank_card_method!!, "credit")
                    }
                )
                CheckoutPayTypeItemView(
                    IconScope.getPayTypeCard,
                    stringResource(R.string.kiosk_debit_card),
                    onClick = {
                        viewModel.startCardPayment(activity, "card_payment", paymentSetting.bank_card_method!!, "debit")
                    }
                )
            } else {
                // Each method tile is shown only when its setting has a value, so a null or blank
                // scan_code_method leaves this tile out and the remaining tiles widen to fill the
                // row.
                if (!paymentSetting.scan_code_method.isNullOrBlank()) {
                    CheckoutPayTypeItemView(
                        IconScope.PayTypeScanCode,
                        stringResource(R.string.order_scan_code),
                        onClick = {
                            viewModel.startPayment(activity, "scan_code", paymentSetting.scan_code_method!!)
                        }
                    )
                }
                if (!paymentSetting.bank_card_method.isNullOrBlank()) {
                    CheckoutPayTypeItemView(
                        IconScope.getPayTypeCard,
                        stringResource(R.string.kiosk_credit),
                        onClick = {
                            if (viewModel.needCardTypeSelection()) {
                                viewModel.openCardTypeSelection()
                            } else {
                                viewModel.startPayment(activity, "card_payment", paymentSetting.bank_card_method!!)
                            }
                        }
                    )
                }
                // orFalse treats a null flag as false. Paying at the cashier passes an empty
                // method string.
                if (paymentSetting.accept_pay_at_cashier.orFalse()) {
                    CheckoutPayTypeItemView(
                        IconScope.getPayAtCashier(),
                        stringResource(R.string.kiosk_pay_at_cashier),
                        onClick = {
                            viewModel.startPayment(activity, "pay_at_cashier", "")
                        }
                    )
                }
            }
        }
    }
}

// This part of the file holds the custom tip dialog, the number keypad used to
// enter a tip, and the helpers that read and write a tip kept in a mutable state.
// Used here, declared elsewhere:
//   fun CustomTipKeyboardKey(modifier: Modifier, scale: Float, label: String, backgroundColor: Color = ..., contentColor: Color = ..., onClick: () -> Unit)
//   fun CustomTipDialogContent(onDismiss: () -> Unit, onConfirm: (Long) -> Unit, tip: MutableState<Long>)

@Composable
fun CustomTipDialog(
    onDismiss:   () -> Unit,
    onConfirm:   (Long) -> Unit,
) {
    // The tip is stored as a Long and remembered while the dialog stays in composition. It starts
    // at 0 each time the dialog is shown again. The content reads and writes this same state.
    val cents = remember { mutableStateOf(0L) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        BoxWithConstraints(
            modifier         = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) { CustomTipDialogContent(onDismiss, onConfirm, cents) }
    }
}

/**
 * read and write are thin accessors on any MutableState<Long>. Writing triggers recomposition of
 * every reader, just as assigning value does.
 */
fun MutableState<Long>.read(): Long = value
fun MutableState<Long>.write(v: Long) { value = v }

@Composable
fun CustomTipKeyboard(
    scale:      Float,
    onDigit:    (Long) -> Unit,
    onBackspace:() -> Unit,
    onConfirm:  () -> Unit,
) {
    // Three rows of digit keys, 1 to 9. Every label is a digit string, so label.toLong() turns
    // each one into the value reported through onDigit.
    val rows = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
    )
    rows.forEach { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy((20 * scale).dp),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEach { label ->
                CustomTipKeyboardKey(
                    modifier         = Modifier.weight(1f),
                    scale            = scale,
                    text             = label,
                ) { onDigit(label.toLong()) }
            }
        }
        // A spacer follows each digit row, so the bottom row also sits 16×scale dp below the last
        // one. For example, a scale of 0.5 gives 8dp gaps, 10dp column spacing and 56dp key
        // heights.
        Spacer(Modifier.height((16 * scale).dp))
    }
    // Bottom row: back / 0 / confirm
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy((20 * scale).dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Back
        CustomTipKeyboardKey(
            modifier        = Modifier.weight(1f),
            scale           = scale,
            text            = "⌫",
            backgroundColor = Color(0xFFFF7700),
            textColor       = Color.White,
        ) { onBackspace() }
        // 0
        CustomTipKeyboardKey(
            modifier        = Modifier.weight(1f),
            scale           = scale,
            text            = "0",
        ) { onDigit(0L) }
        // Confirm ✓
        CustomTipKeyboardKey(
            modifier        = Modifier.weight(1f),
            scale           = scale,
            text            = "✓",
            backgroundColor = ThemeColors.colorState,
            textColor       = Color.White,
        ) { onConfirm() }
    }
}

// Custom tip keyboard key: a bordered, clickable box that shows its text in a scaled style
// and changes its colours while pressed, with its own highlight when the text is all digits.
@Composable
fun CustomTipKeyboardKey(
    modifier: Modifier = Modifier,
    scale: Float,
    text: String,
    backgroundColor: Color = Color.White,
    textColor: Color = ThemeColors.colorC,
    onClick: () -> Unit
) {
    // Each key keeps its own pressed flag, so pressing one key does not recolour the others.
    val pressedState = remember { mutableStateOf(false) }
    val pressed = pressedState.value
    // isNumber is true for the labels "0" to "9" and false for "⌫" and "✓", so only digit keys get
    // the colorState highlight.
    val isNumber = text.all { it.isDigit() }
    // Worked cases: a pressed digit turns colorState with white text. A pressed backspace key
    // keeps its orange fill at 0.9 alpha. A key that is not pressed shows the background it was
    // given.
    val bgColor = when {
        pressed && isNumber -> ThemeColors.colorState // seleccionado
        pressed -> backgroundColor.copy(alpha = 0.9f)
        else -> backgroundColor
    }
    val txtColor = if (pressed && isNumber) Color.White else textColor

    val shape = RoundedCornerShape(24.dp * scale)

    // The callback is remembered, so clickWithEffect receives the same lambda instance on every
    // recomposition. It writes to the remembered pressedState.
    val onPressedChange = remember { { isPressed: Boolean -> pressedState.value = isPressed } }

    Box(
        modifier = modifier
            .height(112.dp * scale)
            .clip(shape)
            .background(bgColor, shape)
            .border(
                width = 2.dp * scale,
                color = when {
                    // A pressed digit key gets a colorState border. Keys with a white background
                    // get colorP. Coloured keys such as backspace and confirm get a border that
                    // matches their fill, so no separate outline shows.
                    pressed && isNumber -> ThemeColors.colorState // borde cuando se selecciona número
                    backgroundColor == Color.White -> ThemeColors.colorP
                    else -> bgColor
                },
                shape = shape
            )
            .clickWithEffect(
                pressedColor = Color.Transparent,
                rippleColor = Color.Transparent,
                onPressedChange = onPressedChange,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = AppTypography.keyboardKey.copy(fontSize = AppTypography.keyboardKey.fontSize * scale, color = txtColor),
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun PaySuccessView() {
    // This screen must run inside a CheckoutActivity, because the cast throws otherwise.
    val context = LocalContext.current as CheckoutActivity
    val vm: CheckoutViewModel = viewModel()
    // countdownTime is in milliseconds and starts at 60 seconds.
    var countdownTime by remember { mutableStateOf(60000) }
    
    // If orderDetail or its pickup code is null, the code shown is just "#".
    val pickupCode = vm.orderDetail?.pick_up_code ?: ""
    val pick_up_code = "#${pickupCode}"
    
    // The "pay_at_cashier" selectedPayType selects the ordered-but-unpaid texts instead of the paid ones.
    // The same check picks the follow-up hint below.
    val order_success = if (vm.selectedPayType == "pay_at_cashier") 
        stringResource(id = R.string.kiosk_order_success) 
    else 
        stringResource(id = R.string.kiosk_pay_success)
    
    val go_to_continue = if (vm.selectedPayType == "pay_at_cashier") 
        stringResource(id = R.string.kiosk_go_to_pay_at_cashier) 
    else 
        stringResource(id = R.string.kiosk_go_to_meal)
    
    // With enabled set to false, this handler does not intercept the back button, so back presses
    // go to other handlers or the system.
    BackHandler(enabled = false) {}
    
    // The Unit key makes this effect run once, when the screen first enters composition.
    LaunchedEffect(Unit) {
        context.onPaySuccessShown()
    }
    
    // 启动倒计时
    LaunchedEffect(countdownTime) {
        // The effect is keyed on countdownTime, so each decrement cancels the current run and
        // starts a new one. From 60000, sixty ticks bring the value to 0. The next run waits one
        // more second and calls backToHomePage. The value then stays at 0, so the effect does not
        // restart.
        delay(1000)
        if (countdownTime == 0) {
            vm.backToHomePage()
        } else {
            countdownTime -= 1000
        }
    }
    
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TitleBarView()
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 240.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_pay_success),
                contentDescription = null,
                modifier = Modifier.size(200.dp),
            )
            Spacer(modifier = Modifier.height(60.dp))
            Text(
                text = order_success,
                style = AppTypography.title.copy(color = ThemeColors.colorC),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(100.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Two 120dp grey rules frame the label for the pickup number on either side.
                Box(modifier = Modifier.width(120.dp).height(2.dp).background(Color(0xFFC5C5C5)))
                Text(
                    text = stringResource(id = R.string.meal_number),
                    style = AppTypography.body.copy(color = ThemeColors.colorA)
                )
                Box(modifier = Modifier.width(120.dp).height(2.dp).background(Color(0xFFC5C5C5)))
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = pick_up_code,
                style = AppTypography.display.copy(color = ThemeColors.colorC)
            )
            Spacer(modifier = Modifier.height(60.dp))
            Text(
                text = go_to_continue,
                style = AppTypography.body.copy(color = ThemeColors.colorA)
            )
            Image(
                painter = rememberVectorPainter(image = IconScope.getIcPayTakeReceipt),
                contentDescription = null,
                modifier = Modifier.width(620.dp).height(440.dp),
            )
            Spacer(modifier = Modifier.height(100.dp))
            
            var isPressedView by remember { mutableStateOf(false) }
            // The button's border and label colours switch from colorF and colorA to colorB while
            // a press is held.
            var borderColor = if (isPressedView) ThemeColors.colorB else ThemeColors.colorF
            
            Box(
                modifier = Modifier.widthIn(min = 480.dp).height(100.dp)
                    .clip(AppShapes.button)
                    .border(width = 2.dp, color = borderColor, shape = AppShapes.button)
                    .clickWithEffect(onPressedChange = { press ->
                        isPressedView = press
                    }, onClick = {
                        vm.backToHomePage()
                    }).padding(horizontal = 48.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label shows whole seconds by integer division, so 59000 ms shows as "59". A
                // tap calls backToHomePage at once, whatever the countdown shows.
                Text(
                    text = stringResource(id = R.string.kiosk_back_to_home_page, String.format("%s", (countdownTime / 1000).toString())), 
                    style = AppTypography.button.copy(color = if(isPressedView) ThemeColors.colorB else ThemeColors.colorA),
                )
            }
        }
    }
}

@Composable
fun TipSelectedCornerView(modifier: Modifier = Modifier) {
    // The 68dp square is clipped with only its top-end corner rounded by 12dp, so the triangle's
    // outer corner follows that curve.
    Box(
        modifier = modifier
            .size(68.dp)
            .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 12.dp, bottomEnd = 0.dp, bottomStart = 0.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.size(68.dp)) {
            // Triangle covering the top-right half of the corner
            val path = Path().apply {
                moveTo(0f, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width, size.height)
                close()
            }
            drawPath(
                path = path,
                color = ThemeColors.colorState
            )
        }

        // The check mark is aligned to the top end with padding, so it sits inside the filled
        // triangle.
        Text(
            text = "✓",
            style = AppTypography.caption.copy(color = Color.White),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = 8.dp,
                    start = 0.dp,
                    end = 12.dp
                ),
            textAlign = TextAlign.Center
        )

    }
}

@Composable
fun TitleBarView() {
    // The bar is 120dp tall with the title centred in it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(stringResource(R.string.title_payment), style = AppTypography.title)

        // The divider is pinned to the bottom start of the bar and drawn on a colorR background.
        Divider(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .background(ThemeColors.colorR)
        )
    }
}
