package app.checkout.tip

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.clickableNoIndication
import ui.clickeffect.rememberUrlPainter

@Composable
private fun PayTypeTipsImageView(
    painterKey: String
) {
    // The fixed 620dp box centres the image whatever its own size.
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
    // When amount is non-null, the label is never shown. Height is in dp and defaults to 128.
    TipActionItemView(
        modifier = modifier,
        selected = selected,
        height = height,
        onClick = onClick
    ) {
        // A given amount is shown in place of the label
        if (amount != null) {
            Text(
                text = PriceFormatter.formatPrice(amount, withCurrency = false).replace(" ", ""),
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
        // Declared after the Column, so the corner badge draws on top of the content. Because it
        // sits inside the clipped Box, the rounded corner trims it.
        if (selected) {
            TipSelectedCornerView(Modifier.align(Alignment.TopEnd))
        }
    }
}
