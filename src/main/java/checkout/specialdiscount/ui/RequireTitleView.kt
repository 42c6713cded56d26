/*
 * Draws a required-field title as one Text whose built string gives only the leading asterisk its
 * own colour.
 */
package checkout.specialdiscount.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors

/**
 * A section title marked as required: a red asterisk before the text.
 */
@Composable
fun RequireTitleView(modifier: Modifier = Modifier, text: String) {
    // The caller's modifier comes first, and full width and padding are chained after it.
    Text(
        text = buildAnnotatedString {
            // Only the asterisk and its space take colorI; the rest of the text falls back to the
            // label style's colorC.
            withStyle(SpanStyle(color = ThemeColors.colorI)) { append("* ") }
            append(text)
        },
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        style = AppTypography.label.copy(color = ThemeColors.colorC)
    )
}
