/*
 * Draws a toggle switch whose track colour and thumb position follow checked. Both are animated
 * toward their new targets whenever checked changes. The switch holds no state of its own: a tap
 * reports the opposite value, and the caller has to pass that value back as checked before
 * anything moves.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

@Composable
fun CommonSwitcher(
    width: Dp,
    height: Dp,
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit
) {
    val backgroundColor by animateColorAsState(
        if (checked) {
            ThemeColors.colorState
        } else {
            ThemeColors.colorP
        }
    )
    // Start padding for the thumb. With width 50 and height 30, the 3 dp padding leaves an inner
    // area of 44 by 24. The thumb is a 24 dp square, so an offset of 20 dp places it flush against
    // the right edge.
    val circleShapePadding by animateDpAsState(
        if (checked) {
            width - height
        } else {
            0.dp
        }
    )
    Box(
        Modifier.width(width)
            .height(height)
            .clip(AppShapes.large)
            .background(backgroundColor)
            .clickableNoIndication { onCheckedChange(!checked) }
            .padding(3.dp)
    ) {
        Box(
            Modifier.padding(start = circleShapePadding)
                .fillMaxHeight()
                .aspectRatio(1f)
                .clip(CircleShape)
                .background(Color.White)
        )
    }
}
