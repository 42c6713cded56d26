/*
 * Two composable settings rows for a printer screen, one for paper width and one for print mode,
 * each with a label, a flexible spacer and two ChoiceOption items. The caller holds the selection:
 * it passes the current value in and gets the new one through onSelected, so the highlight changes
 * only after the caller updates its state and recomposes.
 */
package braleza

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R

/**
 * 纸张宽度选择器（58mm / 80mm）
 */
@Composable
fun PaperWidthSelectorView(values: PaddingValues? = null, selected: Int, onSelected: (width: Int) -> Unit) {
    // The optional outer padding comes before background, so it stays outside the white area,
    // while the 32/48 dp padding sits inside it.
    Row(
        modifier = (if (values == null) Modifier else Modifier.padding(values)).fillMaxWidth()
            .background(Color.White).padding(horizontal = 32.dp, vertical = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(stringResource(R.string.printer_paper_width), style = AppTypography.label.copy(color = ThemeColors.colorC))
        // The weighted spacer takes the leftover width, pushing the options to the right edge.
        Spacer(modifier = Modifier.weight(1f))
        Row (Modifier, Arrangement.spacedBy(24.dp), Alignment.Top) {
            // Widths travel as indexes: 0 stands for 58mm and 1 for 80mm.
            ChoiceOption.Item(selected, 0, "58mm") { onSelected(0) }
            ChoiceOption.Item(selected, 1, "80mm") { onSelected(1) }
        }
    }
}


/**
 * 打印模式选择器（文本模式 / 图片模式）
 */
@Composable
fun PrintModeSelectorView(values: PaddingValues? = null, mode: String, onSelected: (mode: String) -> Unit) {
    // Any mode other than "text", such as "pdf", maps to index 1, so the bitmap option appears
    // selected.
    val sel = if (mode == "text") 0 else 1
    Row(
        modifier = (if (values == null) Modifier else Modifier.padding(values)).fillMaxWidth()
            .background(Color.White).padding(horizontal = 32.dp, vertical = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(stringResource(R.string.printer_printer_mode), style = AppTypography.label.copy(color = ThemeColors.colorC))
        Spacer(modifier = Modifier.weight(1f))
        Row (Modifier, Arrangement.spacedBy(24.dp), Alignment.Top) {
            // Unlike the width selector, this reports the mode string rather than the index.
            ChoiceOption.Item(sel, 0, stringResource(R.string.printer_print_mode_text)) { onSelected("text") }
            ChoiceOption.Item(sel, 1, stringResource(R.string.printer_print_mode_bitmap)) { onSelected("bitmap") }
        }
    }
    // The tips row reuses the outer padding but has no vertical padding, so the caption sits right
    // under the options row.
    Row(
        modifier = (if (values == null) Modifier else Modifier.padding(values)).fillMaxWidth()
            .background(Color.White).padding(horizontal = 32.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            stringResource(R.string.printer_printer_mode_tips),
            style = app.theme.AppTypography.caption.copy(color = ThemeColors.colorShadeB),
        )
    }
}
