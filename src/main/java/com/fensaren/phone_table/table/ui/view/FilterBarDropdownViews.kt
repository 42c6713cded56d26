/*
 * Draws a single dropdown row: its text on one line, clickable without a ripple, and colored and
 * followed by a tick icon when checked.
 */
package com.fensaren.phone_table.table.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_table.R
import ui.clickeffect.clickableNoIndication

@Composable
fun FilterDropDownViewListItem(
    text: String,
    checked: Boolean,
    onClick: (() -> Unit)?,
) {
    // Wraps the nullable callback in a stable lambda that is rebuilt only when onClick changes; a
    // null onClick makes taps do nothing.
    val ons: () -> Unit = remember(onClick) { { onClick?.invoke() } }
    Row(
        modifier = Modifier
            .clickableNoIndication(onClick = ons)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all leftover width, so the 24dp tick stays at the end; long
        // names are cut off with an ellipsis.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = AppTypography.body
                .copy(color = if (checked) ThemeColors.colorState else ThemeColors.colorC),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // Unchecked rows show no icon, so their text takes the full width.
        if (checked) Image(
            painter = painterResource(id = R.drawable.ic_confirm_tick),
            contentDescription = null, modifier = Modifier.size(24.dp)
        )
    }
}
