package braleza

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R
import ui.clickeffect.clickableNoIndication

/**
 * One option of a single-choice row: a check icon and its label. The option at [index] shows as
 * chosen when it equals [selected]; a tap calls onClick, and the caller stores the choice.
 */
object ChoiceOption {
    @Composable
    fun Item(selected: Int, index: Int, label: String, onClick: () -> Unit) {
        val checked = selected == index
        Row(
            modifier = Modifier.clickableNoIndication { onClick() },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(if (checked) R.drawable.ic_printer_selected else R.drawable.ic_printer_unselected),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Text(label, style = AppTypography.body.copy(color = if (checked) ThemeColors.colorC else ThemeColors.colorF))
        }
    }
}
