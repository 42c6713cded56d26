/*
 * Draws a full-width tile 200 dp high, clipped and outlined in the large app shape, with a centred
 * "+ " label. A tap calls onClick and shows neither a ripple nor a pressed highlight.
 */
package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R
import ui.clickeffect.clickableNoIndication

/**
 * The tile after the saved printers that starts adding one; it has the printer cards' size and
 * outline.
 */
@Composable
fun AddPrinterButton(onClick: () -> Unit) {
    // Clipping comes before the background, so the white fill stays inside the shape. The border
    // is drawn with that same shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(AppShapes.large)
            .background(Color.White)
            .border(2.dp, ThemeColors.colorState, AppShapes.large)
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // The "+ " is added in code, so the string resource holds only the words.
        Text(
            text = "+ " + stringResource(R.string.printer_add_printer),
            style = AppTypography.title.copy(color = ThemeColors.colorState)
        )
    }
}
