/*
 * Stacks a full-width divider line above a white, padded box and places the caller's content
 * inside that box. It holds no state and takes no callbacks of its own.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Bottom bar of a page: a 1dp divider line over a white, padded area that holds the page's buttons.
 */
@Composable
fun CommonDividerBottomView(content: @Composable () -> Unit) {
    // fillMaxWidth here and on both children makes the line and the bar span the whole width,
    // whatever the content's own width is.
    Column(modifier = Modifier.fillMaxWidth()) {
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = ThemeColors.colorR,
        )
        // Padding follows background, so the white fill also covers the 16dp side and 12dp top and
        // bottom insets around the content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // Content uses the Box's default top-start alignment, so callers lay out their own
            // buttons, for example in a Row.
            content()
        }
    }
}
