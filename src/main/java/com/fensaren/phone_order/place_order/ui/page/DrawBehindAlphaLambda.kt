/*
 * Draws a black scrim over the whole draw area, with its opacity taken from a state.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class DrawBehindAlphaLambda(
    private val alpha: State<Float>
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // The alpha is read on each draw, so the latest state value applies.
        drawScope.drawRect(color = Color.Black.copy(alpha = alpha.value))
    }
}
