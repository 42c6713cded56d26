/*
 * Shows a full-screen payment terminal error tip: a fixed-width rounded card with an error icon
 * above the given message, centred over a box that covers the screen. A countdown state starting
 * at three drives a LaunchedEffect that ticks once per second and calls onDismiss when it reaches
 * zero, so the caller decides what dismissal removes.
 */
package app.checkout.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors

import com.fensaren.phone_checkout.R

import kotlinx.coroutines.delay

import ui.clickeffect.clickableNoIndication

@Composable
fun PaymentTerminalErrorTips(
    tips: String,
    onDismiss: () -> Unit
) {
    // 计时 3s
    val countdownSeconds = remember { mutableStateOf(3) }

    // Keying the effect on the count makes each decrement cancel and restart it, so each run waits
    // at most one second; from 3 the count goes 3, 2, 1, 0, and onDismiss fires about three
    // seconds after first composition.
    LaunchedEffect(countdownSeconds.value) {
        if (countdownSeconds.value > 0) {
            delay(1000L)
            countdownSeconds.value--
        }
        // This is checked after the decrement in the same run, so the call happens as soon as the
        // value hits zero; it also runs when the effect starts with the value already at zero.
        if (countdownSeconds.value == 0) {
            onDismiss()
        }
    }

    // The empty click handler on the full-screen box takes taps there without acting on them, so
    // the tip ends only through the countdown.
    Box(
        modifier = Modifier.fillMaxSize().clickableNoIndication {},
        contentAlignment = Alignment.Center
    ) {
        // Clipping before the background keeps the card's fill inside the large shape; the width
        // is fixed at 660dp, while the height grows past 516dp for longer text.
        Column(
            modifier = Modifier
                .clip(AppShapes.large)
                .background(ThemeColors.colorS, AppShapes.large)
                .width(660.dp)
                .heightIn(min = 516.dp)
                .padding(horizontal = 60.dp, vertical = 100.dp),
            verticalArrangement = Arrangement.spacedBy(60.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is decorative, so it has no content description.
            Image(
                painter = painterResource(id = R.drawable.ic_payment_terminal_error),
                contentDescription = null,
                modifier = Modifier
                    .size(160.dp)
            )
            Text(
                text = tips,
                style = AppTypography.body.copy(color = Color.White),
                textAlign = TextAlign.Center
            )
        }
    }
}
