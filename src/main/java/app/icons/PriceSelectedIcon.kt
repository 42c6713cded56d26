/*
 * Builds a 32×32 corner badge, a theme-colored triangle in the top-right corner with a white check
 * mark. It is cached in the file-private `_priceSelected` and reused on every later read.
 * `setPriceSelectedCache` replaces or clears the cache, so after a null the next read picks up the
 * current `ThemeColors.colorState`.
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

val IconScope.PriceSelected: ImageVector
    get() {
        if (_priceSelected != null) return _priceSelected!!
        _priceSelected = ImageVector.Builder(
            name = "IcPriceSelected",
            defaultWidth = 32.dp,
            defaultHeight = 32.dp,
            viewportWidth = 32f,
            viewportHeight = 32f
        ).apply {
            // Outer shape - top right triangle with rounded corner
            path(
                fill = SolidColor(ThemeColors.colorState),
                pathFillType = PathFillType.NonZero
            ) {
                // The path runs left along the top edge, diagonally to (32,32), up the right edge
                // to (32,10), and curves back to (22,0). The result is a rounded corner of radius
                // 10, whose control offset is 10 − 4.4771 ≈ 0.552 × 10.
                moveTo(22f, 0f)
                horizontalLineTo(0f)
                lineTo(32f, 32f)
                verticalLineTo(10f)
                curveTo(32f, 4.4771f, 27.5228f, 0f, 22f, 0f)
                close()
            }

            // Inner check mark path
            path(
                fill = SolidColor(Color(0x00000000)),
                stroke = SolidColor(Color(0xFFFFFFFF)),
                strokeLineWidth = 3.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // The check mark has a short leg of 3.33 units down-right to (20.67,12) and a long
                // leg up-right to (26,6.67). All points satisfy y < x, so the mark stays inside
                // the triangle above the diagonal.
                moveTo(17.3335f, 8.6665f)
                lineTo(20.6668f, 11.9998f)
                lineTo(26.0002f, 6.6665f)
            }
        }.build()
        return _priceSelected!!
    }

/**
 * This cache is shared by the getter and `setPriceSelectedCache`; null forces a rebuild on the
 * next read.
 */
private var _priceSelected: ImageVector? = null

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object PriceSelectedIcon {
    fun setPriceSelectedCache(icon: ImageVector?) {
        _priceSelected = icon
    }
}
