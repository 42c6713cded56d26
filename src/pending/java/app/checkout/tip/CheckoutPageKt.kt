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
import kiosk.KioskSettingStore
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickWithEffect
import app.icons.IconScope
import app.icons.getPayAtCashier
import app.icons.getPayTypeCard
import app.icons.PayTypeScanCode

/**
 * A single payment method tile; the border is highlighted while it is pressed.
 */
@Composable
private fun RowScope.CheckoutPayTypeItemView(icon: ImageVector, text: String, onClick: () -> Unit) {
    // Remembered per tile, so each tile's border follows its own press state across
    // recompositions.
    val isPressed = remember { mutableStateOf(false) }
    // Equal weight splits the row width evenly among however many tiles are enabled.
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
        // The text below labels the tile, so the icon has no content description.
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
private fun CheckoutPayTypeView() {
    val viewModel: CheckoutViewModel = viewModel()
    // The composition context must be an Activity, or this cast throws ClassCastException. The
    // payment calls take the Activity.
    val activity = LocalContext.current as Activity
    val paymentSetting = KioskSettingStore.getKioskSetting()?.payment_setting
    // With no kiosk setting or no payment setting, nothing is drawn, not even an empty row.
    if (paymentSetting != null) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(40.dp)
        ) {
            // While a card type is being picked, only the credit and debit tiles show. Both pass
            // the same bank card method and differ only in the card type argument.
            if (viewModel.isCardTypeSelecting.value) {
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
                // A null or blank scan code method hides this tile, so the click only runs when a
                // method was present at composition.
                if (!paymentSetting.scan_code_method.isNullOrBlank()) {
                    CheckoutPayTypeItemView(
                        IconScope.PayTypeScanCode,
                        stringResource(R.string.order_scan_code),
                        onClick = {
                            viewModel.startPayment(activity, "scan_code", paymentSetting.scan_code_method!!)
                        }
                    )
                }
                // The card tile either opens the credit/debit picker or starts a card payment
                // directly, depending on the view model.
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
                // Pay at cashier shows only when the setting's flag is true.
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
