/*
 * Renders one payment as a white, bordered card with three label-value rows: the deduction
 * channel, a formatted time and the transaction id with a copy icon. The channel and id come from
 * PaymentInfoList fields, but the time comes from the caller's separate millis argument. A null
 * channel or id is shown as an empty string. Tapping the copy icon puts the id on the clipboard
 * and then shows a toast.
 */
package app.checkout.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.PaymentInfoList
import com.fensaren.phone_checkout.R

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

/**
 * Holds no remembered state, so the card is drawn again from payment and millis each time either
 * one changes.
 */
@Composable
fun renderPaymentInfo(payment: PaymentInfoList, millis: Long) {
    // The clipboard manager is read here, during composition, because a composition local can't be
    // read inside the click lambda, which runs outside composition.
    val clipboardManager = LocalClipboardManager.current
    // Clip comes before background and border so all three share the card shape, and padding comes
    // last so the 12dp inset sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.card)
            .background(Color.White, AppShapes.card)
            .border(1.dp, ThemeColors.colorP, AppShapes.card)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 抵扣渠道
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.ghl_pay_deduction_channel),
                style = AppTypography.body.copy(color = ThemeColors.colorD)
            )
            // SpaceBetween pushes the label to the start and this value to the end edge, and every
            // row uses the same layout.
            Text(
                text = payment.external_channel ?: "",
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )
        }
        // 核销时间
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.ghl_pay_check_out_time),
                style = AppTypography.body.copy(color = ThemeColors.colorD)
            )
            // The pattern drops seconds, so two times within the same minute look identical.
            Text(
                text = TimeUtils.millis2String(millis, "yyyy-MM-dd HH:mm"),
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )
        }
        // 交易编号 + 复制按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.ghl_pay_transaction_number),
                style = AppTypography.body.copy(color = ThemeColors.colorD)
            )
            // This nested row keeps the id, the separator and the icon together at the end edge,
            // with 8dp gaps between them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = payment.external_payment_id ?: "",
                    style = AppTypography.body.copy(color = ThemeColors.colorC)
                )
                // 竖线分隔符
                Text(
                    text = "|",
                    style = AppTypography.body.copy(color = ThemeColors.colorD)
                )
                // The click handler is attached to this 16dp icon, so only the icon responds to
                // taps, not the id text.
                Image(
                    painter = painterResource(R.drawable.ic_copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .clickableNoIndication {
                            // This copies the same empty-string fallback that is shown on screen,
                            // so a null id copies an empty string.
                            clipboardManager.setText(
                                AnnotatedString(payment.external_payment_id ?: "")
                            )
                            // The toast is shown after every tap, whatever id was copied.
                            ToastUtils.showLong(R.string.common_copied)
                        }
                )
            }
        }

    }
}
