/*
 * Lazily builds and caches a 48 dp speech-bubble icon filled with ThemeColors.colorState, with
 * white E and N letters on top. The IconScope getter builds it on the first read and returns the
 * stored vector after that. setIcon(null) clears the store, so the following read rebuilds with
 * the current theme colour. The geometry is ChangeLanguageIcon's scaled by 0.8, from a 60 viewport
 * down to 48.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Written by the getter and by setIcon. It is public, so other code can also replace it.
 */
var _IcChangeLanguageHome: ImageVector? = null

public val IconScope.LanguageHomeIcon: ImageVector
    get() {
        if (_IcChangeLanguageHome != null) {
            return _IcChangeLanguageHome!!
        }
        // Checked against ChangeLanguageIcon: its right edge 56 × 0.8 = 44.8 and its pointer base
        // 23.5314 × 0.8 ≈ 18.825, as here. The corner radius stays 4 (3.2002 to 7.2002) rather
        // than shrinking to 3.2.
        _IcChangeLanguageHome = Builder(name = "IcChangeLanguageHome", defaultWidth = 48.0.dp,
                defaultHeight = 48.0.dp, viewportWidth = 48.0f, viewportHeight = 48.0f).apply {
            // The bubble is a single closed outline that does not cross itself, so EvenOdd fills
            // it the same as NonZero would.
            path(fill = SolidColor(ThemeColors.colorState), fillAlpha = 1.0f, stroke =
                    null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = Butt,
                    strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = EvenOdd) {
                moveTo(7.2002f, 6.4f)
                curveTo(4.9911f, 6.4f, 3.2002f, 8.1909f, 3.2002f, 10.4f)
                verticalLineTo(34.4f)
                curveTo(3.2002f, 36.6092f, 4.9911f, 38.4f, 7.2002f, 38.4f)
                horizontalLineTo(18.8253f)
                // The pointer's base runs from x 18.8253 to 29.1751, centred on 24, the middle of
                // the viewport, with its tip near y 42.7.
                lineTo(22.8802f, 42.7072f)
                curveTo(23.4988f, 43.3643f, 24.5016f, 43.3643f, 25.1202f, 42.7072f)
                lineTo(29.1751f, 38.4f)
                horizontalLineTo(40.8002f)
                curveTo(43.0093f, 38.4f, 44.8002f, 36.6092f, 44.8002f, 34.4f)
                verticalLineTo(10.4f)
                curveTo(44.8002f, 8.1909f, 43.0093f, 6.4f, 40.8002f, 6.4f)
                horizontalLineTo(7.2002f)
                close()
            }
            // White E: a stem from x 13.1689 to 15.6841 and from y 16.16 to 29.6, matching the
            // letter in ChangeLanguageIcon times 0.8 (16.4609 × 0.8 ≈ 13.169).
            path(fill = SolidColor(Color(0xFFFFFFFF)), fillAlpha = 1.0f, stroke =
                    null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = Butt,
                    strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                moveTo(15.6841f, 27.2192f)
                verticalLineTo(23.9552f)
                horizontalLineTo(20.7337f)
                verticalLineTo(21.5936f)
                horizontalLineTo(15.6841f)
                verticalLineTo(18.5408f)
                horizontalLineTo(21.2137f)
                verticalLineTo(16.16f)
                horizontalLineTo(13.1689f)
                verticalLineTo(29.6f)
                horizontalLineTo(21.3097f)
                verticalLineTo(27.2192f)
                horizontalLineTo(15.6841f)
                close()
            }
            // White N, with diagonal edges from (26.8441,16.16) to (32.3161,24.608) and from
            // (26.8441,20.4992) to (32.6809,29.6). It is drawn after the bubble, so it paints over
            // it.
            path(fill = SolidColor(Color(0xFFFFFFFF)), fillAlpha = 1.0f, stroke =
                    null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = Butt,
                    strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                moveTo(32.3161f, 16.16f)
                verticalLineTo(24.608f)
                lineTo(26.8441f, 16.16f)
                horizontalLineTo(24.3289f)
                verticalLineTo(29.6f)
                horizontalLineTo(26.8441f)
                verticalLineTo(20.4992f)
                lineTo(32.6809f, 29.6f)
                horizontalLineTo(34.8313f)
                verticalLineTo(16.16f)
                horizontalLineTo(32.3161f)
                close()
            }
        }
        .build()
        return _IcChangeLanguageHome!!
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object LanguageHomeIcon {
    /**
     * Null makes the next getter read rebuild the icon. A non-null vector is returned as is by the
     * getter.
     */
    fun setIcon(icon: ImageVector?) {
        _IcChangeLanguageHome = icon
    }
}
