/*
 * Lazily builds and caches a 40 by 41 dp icon: one path, filled with ThemeColors.colorState, that
 * holds a diagonal strip, a separate cap above it and a rounded bar underneath. The IconScope
 * getter builds it on the first read and returns the stored instance after that. setIcon(null)
 * clears the store, so the next read picks up the current theme colour.
 */
package app.icons

import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

var _IcConfirmOrderRemark: ImageVector? = null

public val IconScope.ConfirmOrderRemarkIcon: ImageVector
    get() {
        if (_IcConfirmOrderRemark != null) {
            return _IcConfirmOrderRemark!!
        }
        // The viewport matches the 40 by 41 dp size, so one unit draws as 1 dp and the icon is one
        // unit taller than it is wide.
        _IcConfirmOrderRemark = Builder(name = "IcConfirmOrderRemark", defaultWidth = 40.0.dp,
                defaultHeight = 41.0.dp, viewportWidth = 40.0f, viewportHeight = 41.0f).apply {
            // EvenOdd fill: all three subpaths below share this one path, and any region covered
            // by two of them would be left empty rather than filled.
            path(fill = SolidColor(ThemeColors.colorState), fillAlpha = 1.0f, stroke =
                    null, strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = Butt,
                    strokeLineJoin = Miter, strokeLineMiter = 4.0f, pathFillType = EvenOdd) {
                // First subpath: a diagonal strip from (22.68,8.84) down-left to a squared end
                // near (8.57,28.05), with short curves rounding its bottom corners.
                moveTo(22.6817f, 8.8369f)
                lineTo(28.0367f, 14.1239f)
                lineTo(14.2187f, 27.7587f)
                curveTo(14.0316f, 27.9434f, 13.7792f, 28.0469f, 13.5163f, 28.0469f)
                horizontalLineTo(9.5717f)
                curveTo(9.0194f, 28.0469f, 8.5717f, 27.5992f, 8.5717f, 27.0469f)
                verticalLineTo(23.178f)
                curveTo(8.5717f, 22.9105f, 8.6789f, 22.6541f, 8.8693f, 22.4662f)
                lineTo(22.6817f, 8.8369f)
                close()
                // Second subpath: a piece above the strip, from (24.09,7.44) to (32.29,10.01),
                // rounded at its top around (27.9,4.24).
                moveTo(29.4477f, 12.7469f)
                lineTo(32.2697f, 9.9589f)
                lineTo(32.2867f, 10.0099f)
                curveTo(32.4272f, 9.7032f, 32.5f, 9.3698f, 32.5f, 9.0324f)
                curveTo(32.5f, 8.695f, 32.4272f, 8.3616f, 32.2867f, 8.0549f)
                lineTo(28.8867f, 4.6549f)
                curveTo(28.7584f, 4.5233f, 28.605f, 4.4187f, 28.4357f, 4.3473f)
                curveTo(28.2664f, 4.2759f, 28.0844f, 4.2391f, 27.9007f, 4.2391f)
                curveTo(27.7169f, 4.2391f, 27.535f, 4.2759f, 27.3656f, 4.3473f)
                curveTo(27.1963f, 4.4187f, 27.0429f, 4.5233f, 26.9147f, 4.6549f)
                lineTo(24.0927f, 7.4429f)
                lineTo(29.4477f, 12.7469f)
                close()
                // Third subpath: a bar from x 4 to 36 and from y 31.05 to 35.05, with ends rounded
                // to radius 2.
                moveTo(6.0f, 31.0469f)
                curveTo(4.8954f, 31.0469f, 4.0f, 31.9423f, 4.0f, 33.0469f)
                curveTo(4.0f, 34.1514f, 4.8954f, 35.0469f, 6.0f, 35.0469f)
                horizontalLineTo(34.0f)
                curveTo(35.1046f, 35.0469f, 36.0f, 34.1514f, 36.0f, 33.0469f)
                curveTo(36.0f, 31.9423f, 35.1046f, 31.0469f, 34.0f, 31.0469f)
                horizontalLineTo(6.0f)
                close()
            }
        }
        .build()
        return _IcConfirmOrderRemark!!
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object ConfirmOrderRemarkIcon {
    fun setIcon(icon: ImageVector?) {
        _IcConfirmOrderRemark = icon
    }
}
