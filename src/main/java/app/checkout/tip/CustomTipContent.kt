/*
 * Renders the custom tip entry screen: a title, the current tipState amount formatted with a
 * currency symbol, and a keypad. The keypad changes tipState in place through the append and
 * delete actions, so each recomposition shows the new amount. Confirming hands the final value to
 * onTipConfirmed. Every size and font size is multiplied by scale.
 */
package app.checkout.tip

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_checkout.R
import com.fensaren.project_common.utils.PriceFormatter

@Composable
fun CustomTipContent(
    scale: Float,
    onTipConfirmed: (Long) -> Unit,
    tipState: MutableState<Long>
) {
    // The padding is 48 by 56 dp at scale 1; at scale 0.5 it becomes 24 by 28 dp.
    Column(
        modifier = Modifier
            .padding(horizontal = (48 * scale).dp, vertical = (56 * scale).dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.checkout_custom_tip_amount),
            style = AppTypography.title.copy(
                color = ThemeColors.colorState,
                fontSize = AppTypography.title.fontSize * scale
            ),
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height((32 * scale).dp))

        // A full-width grey rounded box, 120 dp tall at scale 1, that centres the amount text.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((120 * scale).dp)
                .clip(RoundedCornerShape((24 * scale).dp))
                .background(Color(0xFFF6F6F6)),
            contentAlignment = Alignment.Center
        ) {
            // The formatter's spaces are stripped so the amount stays on one compact line
            Text(
                text = PriceFormatter.formatWithSymbol(tipState.value, useHash = false)
                    .replace(" ", ""),
                style = AppTypography.amount.copy(
                    color = ThemeColors.colorShadeA,
                    fontSize = AppTypography.amount.fontSize * scale
                ),
                textAlign = TextAlign.Center
            )
        }

        Spacer(Modifier.height((32 * scale).dp))

        // The append and delete actions are created once and then reused across recompositions.
        // The confirm action is recreated whenever onTipConfirmed changes, so it calls the current
        // callback.
        CustomTipKeyboard(
            scale,
            remember { DigitAppendAction(tipState) },
            remember { DigitDeleteAction(tipState) },
            remember(onTipConfirmed) { ConfirmTipAction(onTipConfirmed, tipState) }
        )
    }
}
