/*
 * Fills the whole draw area with a bar in the theme state colour: its left edge is straight, and
 * its two right corners are quarter-circle arcs whose radius equals the width.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.theme.ThemeColors

/**
 *  菜品目录项下 垂直线条背景
 */
internal val DishCategoryIndicatorDrawer: DrawScope.() -> Unit = {
    val path = Path()
    val width = this.size.width
    val height = this.size.height
    path.apply {
        reset()
        moveTo(0f, 0f)
        // The arc lies on a circle centred at (0, width) with radius width. It starts at 270°,
        // which is the point (0, 0), and sweeps 90° to (width, width).
        arcTo(
            rect = Rect(
                left = -width,
                top = 0f,
                right = width,
                bottom = 2 * width
            ),
            270f,
            90f,
            false
        )
        // The straight right edge only exists while the height is at least twice the width. With
        // less height, the two corner arcs would overlap.
        lineTo(width, height - width)
        // This arc is centred at (0, height − width) and runs from (width, height − width) down to
        // (0, height). On a 4×34 dp canvas the rounded ends span y 0–4 and 30–34.
        arcTo(
            rect = Rect(
                left = -width,
                top = height - 2 * width,
                right = width,
                bottom = height
            ),
            0f,
            90f,
            false
        )
        lineTo(0f, 0f)
        close()
    }
    this.drawPath(path = path, color = ThemeColors.colorState)
}
