package app.checkout.tip

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.delay
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickWithEffect
import app.icons.IconScope
import app.icons.getIcPayTakeReceipt

@Composable
fun PaySuccessView() {
    // The cast throws ClassCastException if this view is hosted by any activity other than
    // CheckoutActivity.
    val context = LocalContext.current as CheckoutActivity
    val vm: CheckoutViewModel = viewModel()
    // Milliseconds, stepped by 1000. The label divides by 1000, so it shows 60 down to 0.
    var countdownTime by remember { mutableStateOf(60000) }
    
    // With no order detail or pick-up code, this stays empty and the display reads "#".
    val pickupCode = vm.orderDetail?.pick_up_code ?: ""
    val pick_up_code = "#${pickupCode}"
    
    // The "pay_at_cashier" orderId selects the ordered-but-unpaid texts instead of the paid ones.
    // The same check picks the follow-up hint below.
    val order_success = if (vm.orderId == "pay_at_cashier") 
        stringResource(id = R.string.kiosk_order_success) 
    else 
        stringResource(id = R.string.kiosk_pay_success)
    
    val go_to_continue = if (vm.orderId == "pay_at_cashier") 
        stringResource(id = R.string.kiosk_go_to_pay_at_cashier) 
    else 
        stringResource(id = R.string.kiosk_go_to_meal)
    
    BackHandler(enabled = false) {}
    
    // Keyed on Unit, so this runs once each time the view enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        context.onPaySuccessShown()
    }
    
    // 启动倒计时
    LaunchedEffect(countdownTime) {
        delay(1000)
        if (countdownTime == 0) {
            vm.backToHomePage()
        } else {
            // Changing the key is what schedules the next tick. Without this write the countdown
            // would stop after the first second.
            countdownTime -= 1000
        }
    }
    
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CheckoutHeader()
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
            // Pressed state drives both the border colour and the label colour.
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
                // Integer division truncates, so 59000 shows "59". While countdownTime is 0 the
                // label shows "0" until the effect goes home.
                Text(
                    text = stringResource(id = R.string.kiosk_back_to_home_page, String.format("%s", (countdownTime / 1000).toString())), 
                    style = AppTypography.button.copy(color = if(isPressedView) ThemeColors.colorB else ThemeColors.colorA),
                )
            }
        }
    }
}
