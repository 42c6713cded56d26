package app.checkout.tip

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.selectPayType
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.delay
import ui.clickeffect.clickWithEffect

@Composable
fun PayFailView() {
    // The cast throws if this view is hosted by any other activity.
    var ctx = LocalContext.current as CheckoutActivity

    var viewModel: CheckoutViewModel = viewModel()

    var remainTime = remember { mutableStateOf(60000) }

    BackHandler(enabled = false) {

    }

    // Keyed on Unit, so this runs once when the view enters composition, not on every
    // recomposition or tick.
    LaunchedEffect(Unit) {
        ctx.onPayFail()
    }

    // Count down once per second; at zero go back to the payment type selection
    LaunchedEffect(remainTime.value) {
        // Each decrement changes the effect key, so Compose cancels this effect and starts it
        // again. That restart drives the next tick, giving 60 ticks of one second from 60000.
        delay(1000)

        // At zero the value is left unchanged, so the key stays the same and the effect does not
        // run again. Navigation fires only once.
        if (remainTime.value == 0) {
            viewModel.selectPayType()

            if(viewModel.getResumedState().value){
                viewModel.getResumedState().value = false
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

            // The status text and its spacer appear only when the status is non-empty.
            if (viewModel.getQrStatus().value.length > 0) {
                Spacer(modifier = Modifier.height(40.dp))

                Text(text = viewModel.getQrStatus().value, style = AppTypography.body.copy(color = ThemeColors.colorD), textAlign = TextAlign.Center)
            }

            Spacer(modifier = Modifier.height(240.dp))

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
                        // These are the same steps as the timeout path, so pressing early and
                        // timing out leave the same state.
                        viewModel.selectPayType()

                        if(viewModel.getResumedState().value){
                            viewModel.getResumedState().value = false
                        }
                    }
                    .padding(horizontal = 48.dp),
                contentAlignment = Alignment.Center
            ) {
                // The milliseconds become whole seconds here, for example 60000 / 1000 shows
                // "(60s)" and 0 shows "(0s)".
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
