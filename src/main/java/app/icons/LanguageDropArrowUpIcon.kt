/*
 * Lazily builds and caches a 40 by 41 upward chevron stroked in the theme state color. The first
 * read of the getter builds and stores the ImageVector, and later reads return the stored object.
 * The color is therefore fixed at first access until the setter object's function is given null.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

// Built on first access, then reused.
private var cachedLanguageDropArrowUpIcon: ImageVector? = null

public val IconScope.LanguageDropArrowUpIcon: ImageVector
    get() {
        if (cachedLanguageDropArrowUpIcon != null) {
            return cachedLanguageDropArrowUpIcon!!
        }
        cachedLanguageDropArrowUpIcon = ImageVector.Builder(
                name = "IcLanguageDropArrowUp",
                defaultWidth = 40.dp,
                defaultHeight = 41.dp,
                viewportWidth = 40f,
                viewportHeight = 41f
            ).apply {
            // This is an open three-point path that is never closed, so it draws a caret rather
            // than a triangle. Each leg rises 14 units over 14 across to an apex at x 20, which
            // centres it in the 40-wide viewport. The stroke is 4 wide with round caps and joins.
            path(
                fill = SolidColor(Color(0)),
                stroke = SolidColor(ThemeColors.colorState),
                strokeLineWidth = 4.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
                pathBuilder = {
                    moveTo(x = 6.0f, y = 28.0469f)
                    lineTo(x = 20.0f, y = 14.0469f)
                    lineTo(x = 34.0f, y = 28.0469f)
                }
            )
        }.build()
        return cachedLanguageDropArrowUpIcon!!
    }

object LanguageDropArrowUpIcon {
    /**
     * Replaces the cached icon. Passing null makes the next read rebuild the icon, while a
     * non-null value is returned unchanged.
     */
    fun setLanguageDropArrowUpIcon(value: ImageVector?) {
        cachedLanguageDropArrowUpIcon = value
    }
}
