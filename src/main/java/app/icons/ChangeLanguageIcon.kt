/*
 * Lazily builds and caches a 60 dp icon: a speech bubble filled with ThemeColors.colorState, with
 * a white E and N drawn on top. The IconScope getter builds the vector on its first read, stores
 * it in the top-level cache and returns that same instance on each later read. The theme colour is
 * read only while building, so a changed colour appears only after setIcon(null) empties the cache
 * and the next read rebuilds it.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Null until the first getter read. It is public, so code outside this file can also replace or
 * clear it, not just setIcon.
 */
var _IcChangeLanguage: ImageVector? = null

public val IconScope.ChangeLanguageIcon: ImageVector
    get() {
        if (_IcChangeLanguage != null) {
            return _IcChangeLanguage!!
        }
        // The dp size equals the viewport, so one path unit draws as 1 dp at the default size.
        _IcChangeLanguage = Builder(name = "IcChangeLanguage", defaultWidth = 60.0.dp,
                defaultHeight = 60.0.dp, viewportWidth = 60.0f, viewportHeight = 60.0f).apply {
            // Rotation 0, scale 1 and translation 0 leave every coordinate unchanged. The paths
            // draw in order, so the white letters land on top of the bubble.
            group(rotate = 0.0f, pivotX = 0.0f, pivotY = 0.0f, scaleX = 1.0f, scaleY = 1.0f,
                    translationX = 0.0f, translationY = 0.0f) {
                path(fill = SolidColor(ThemeColors.colorState), fillAlpha = 1.0f, stroke =
                        null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = Butt,
                        strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                    moveTo(8.0f, 8.0f)
                    // Control points 2.2091 from a corner with radius 4 (about 0.552 of the
                    // radius) approximate a quarter circle, which rounds the corners of the box
                    // from (4,8) to (56,48).
                    curveTo(5.7909f, 8.0f, 4.0f, 9.7909f, 4.0f, 12.0f)
                    verticalLineTo(44.0f)
                    curveTo(4.0f, 46.2091f, 5.7909f, 48.0f, 8.0f, 48.0f)
                    // The pointer's base runs from x 23.5314 to 36.4686, centred on x 30 (23.5314
                    // + 36.4686 = 60). Its tip near y 53.4 is rounded by the curve between x
                    // 29.3732 and 30.6268.
                    horizontalLineTo(23.5314f)
                    lineTo(28.6f, 53.384f)
                    curveTo(29.3732f, 54.2053f, 30.6268f, 54.2053f, 31.4f, 53.384f)
                    lineTo(36.4686f, 48.0f)
                    horizontalLineTo(52.0f)
                    curveTo(54.2091f, 48.0f, 56.0f, 46.2091f, 56.0f, 44.0f)
                    verticalLineTo(12.0f)
                    curveTo(56.0f, 9.7909f, 54.2091f, 8.0f, 52.0f, 8.0f)
                    horizontalLineTo(8.0f)
                    close()
                }
                // The white E is one closed polygon: a stem from x 16.4609 to 19.6049 and three
                // bars ending at x 26.5169, 25.9169 and 26.6369.
                path(fill = SolidColor(Color(0xFFFFFFFF)), fillAlpha = 1.0f, stroke =
                        null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = Butt,
                        strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                    moveTo(19.6049f, 34.0242f)
                    verticalLineTo(29.9442f)
                    horizontalLineTo(25.9169f)
                    verticalLineTo(26.9922f)
                    horizontalLineTo(19.6049f)
                    verticalLineTo(23.1762f)
                    horizontalLineTo(26.5169f)
                    verticalLineTo(20.2002f)
                    horizontalLineTo(16.4609f)
                    verticalLineTo(37.0002f)
                    horizontalLineTo(26.6369f)
                    verticalLineTo(34.0242f)
                    horizontalLineTo(19.6049f)
                    close()
                }
                // The white N is two upright strokes joined by a diagonal band whose edges run
                // from (33.5549,20.2002) to (40.3949,30.7602) and from (33.5549,25.6242) to
                // (40.8509,37.0002).
                path(fill = SolidColor(Color(0xFFFFFFFF)), fillAlpha = 1.0f, stroke =
                        null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = Butt,
                        strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                    moveTo(40.3949f, 20.2002f)
                    verticalLineTo(30.7602f)
                    lineTo(33.5549f, 20.2002f)
                    horizontalLineTo(30.4109f)
                    verticalLineTo(37.0002f)
                    horizontalLineTo(33.5549f)
                    verticalLineTo(25.6242f)
                    lineTo(40.8509f, 37.0002f)
                    horizontalLineTo(43.5389f)
                    verticalLineTo(20.2002f)
                    horizontalLineTo(40.3949f)
                    close()
                }
            }
        }
        .build()
        return _IcChangeLanguage!!
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object ChangeLanguageIcon {
    /**
     * Null makes the next getter read rebuild the icon with the current colour. A non-null vector
     * is returned as is by the getter.
     */
    fun setIcon(icon: ImageVector?) {
        _IcChangeLanguage = icon
    }
}
