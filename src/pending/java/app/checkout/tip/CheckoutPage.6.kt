package app.checkout.tip

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import kotlinx.coroutines.delay
import ui.clickeffect.clickWithEffect

@Composable
fun TipSelectView() {
    // Casting throws if the composition context is not an Activity. The Activity is passed to
    // addTipAndPay.
    val context = LocalContext.current as Activity
    val vm = viewModel<CheckoutViewModel>()
    val list = vm.deviceList
    val featureState = vm.featureState.value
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
        list.forEach { pay ->
            val modifier = Modifier.weight(1f)
            // An item counts as selected when errorState holds exactly that item's value.
            val selected = vm.errorState.value == pay
            tipRatioItemView(modifier = modifier, text = pay, fee = vm.parseRateToFee(pay), selected = selected) {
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
        val errorFee = vm.amountState.value
        // Custom tip is enabled only when the feature flag is on, errorState is blank and the
        // amount is above zero.
        val customEnabled = featureState && vm.errorState.value.isBlank() && errorFee > 0
        // A null fee is passed unless errorState is blank and the amount is positive.
        val errorFeeStr = if (vm.errorState.value.isBlank() && errorFee > 0) errorFee else null
        tipActionItemView(modifier = Modifier.weight(1f), text = customText, errorFee = errorFeeStr, enabled = customEnabled) {
            expandedState.let { it.value = true }
        }

        val noTipText = stringResource(R.string.checkout_no_tip)
        // No tip is enabled under the same flag and blank errorState, but only when the amount is
        // exactly 0.
        val freeEnabled = featureState && vm.errorState.value.isBlank() && errorFee == 0L
        tipActionItemView(modifier = Modifier.weight(1f), text = noTipText, enabled = freeEnabled) {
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
        // Starts at 180 seconds, i.e. three minutes. It is kept only across recompositions, not
        // across activity recreation.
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
        // The pressed colour follows onDown, and going back runs on release.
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
            // The countdown is shown in the label, e.g. "(180s)" on first display.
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

    // Both dismiss and confirm clear expandedState, so the dialog closes either way.
    if (expandedState.value) {
        CustomTipDialog(onDismiss = {
            expandedState.value = false
        }) {
            vm.selectAmount(it)
            expandedState.value = false
        }
    }

}
