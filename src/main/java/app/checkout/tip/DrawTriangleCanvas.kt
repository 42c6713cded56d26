/*
 * Fills the triangle in the upper-right half of the draw area, with corners at top-right, top-left
 * and bottom-right, using the theme colour colorC.
 */
package app.checkout.tip

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.theme.ThemeColors

object DrawTriangleCanvas : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val trianglePath = Path().apply {
            moveTo(drawScope.size.width, 0f)
            lineTo(0f, 0f)
            lineTo(drawScope.size.width, drawScope.size.height)
            close()
        }
        drawScope.drawPath(trianglePath, ThemeColors.colorC)
    }
}
