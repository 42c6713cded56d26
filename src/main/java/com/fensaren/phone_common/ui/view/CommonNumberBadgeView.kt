/*
 * Draws the caller's content with a count badge pinned to its top-end corner, shifted by the given
 * offsets. The count picks the badge shape: 1 to 99 gives a fixed circle showing the digits, zero
 * or below gives no badge, and anything larger gives a pill that grows with its text.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors

/**
 * The size value sets both the circle's diameter and the pill's height, so the two badges line up
 * at the same height.
 */
@Composable
fun CommonNumberBadgeView(
    modifier: Modifier = Modifier,
    count: Int,
    size: Dp = 20.dp,
    offsetX: Dp,
    offsetY: Dp,
    wideOffsetX: Dp,
    wideOffsetY: Dp,
    color: Color = ThemeColors.colorI,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws its children in order, so the content goes first and the badge is painted on
        // top of it.
        content()
        // For example, 7 gives a 20dp circle showing "7", 0 or -3 gives no badge, and 150 gives
        // the pill with separate wide offsets, since a wider badge needs its own placement.
        when (count) {
            in 1..99 -> Box(
                modifier = Modifier.align(Alignment.TopEnd).offset(offsetX, offsetY)
                    .size(size)
                    .clip(CircleShape)
                    .background(color),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = count.toString(),
                    style = AppTypography.caption.copy(
                        color = Color.White
                    ),
                )
            }
            in Int.MIN_VALUE..0 -> {}
            // Counts above 99 are shown as "99+" in a wider pill.
            else ->
                Box(
                    modifier = Modifier.align(Alignment.TopEnd).offset(wideOffsetX, wideOffsetY)
                        .height(size)
                        .clip(CircleShape)
                        .background(color)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "99+",
                        style = AppTypography.caption.copy(
                            color = Color.White
                        ),
                    )
                }
        }
    }
}
