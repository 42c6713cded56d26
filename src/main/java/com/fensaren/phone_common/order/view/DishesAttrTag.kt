/*
 * Renders an attribute label as bordered, padded text. Selection changes only the text color;
 * border color and shape stay the same.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors

@Composable
fun DishesAttrTag(
    text: String = "",
    selected: Boolean = false,
) {
    // Border is applied before padding, so it wraps the padded area rather than sitting tight
    // against the text.
    Text(
        text = text,
        modifier = Modifier.border(1.dp, ThemeColors.colorP, AppShapes.small)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        style = AppTypography.label.copy(color = if (selected) ThemeColors.colorD else ThemeColors.colorF)
    )
}
