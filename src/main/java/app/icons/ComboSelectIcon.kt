/*
 * Lazily builds and caches a 24 dp check badge: a circle filled with ThemeColors.colorState under
 * a white, round-capped tick. The first read of the IconScope getter builds and stores the vector,
 * and later reads return that instance. setIcon(null) empties the store, so the next read rebuilds
 * with the current theme colour.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Private, so only the getter and setIcon write it.
 */
private var _IcComboSelect: ImageVector? = null

public val IconScope.ComboSelectIcon: ImageVector
    get() {
        if (_IcComboSelect != null) {
            return _IcComboSelect!!
        }
        _IcComboSelect = Builder(name = "IcComboSelect", defaultWidth = 24.0.dp, defaultHeight
                = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(ThemeColors.colorState), fillAlpha = 1.0f, stroke = null,
                    strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType) {
                // The relative move lands at (0,12). Two large arcs of radius 12, one +24 and one
                // -24 in x, then draw both halves, filling the whole 24 by 24 viewport.
                moveTo(12.0f, 12.0f)
                moveToRelative(-12.0f, 0.0f)
                arcToRelative(12.0f, 12.0f, 0.0f, true, true, 24.0f, 0.0f)
                arcToRelative(12.0f, 12.0f, 0.0f, true, true, -24.0f, 0.0f)
                close()
            }
            // With no fill, only the 2-unit white stroke shows. The three points stay open and
            // form a tick from (7.65,11.77) down to (10.70,14.85) and up to (16.35,9.15).
            path(fill = null, fillAlpha = 1.0f, stroke =
                    SolidColor(Color(0xFFFFFFFF)), strokeAlpha = 1.0f, strokeLineWidth = 2.0f,
                    strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round, strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType) {
                moveTo(7.65002f, 11.7651f)
                lineTo(10.6984f, 14.85f)
                lineTo(16.35f, 9.14999f)
            }
        }
        .build()
        return _IcComboSelect!!
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object ComboSelectIcon {
    fun setIcon(icon: ImageVector?) {
        _IcComboSelect = icon
    }
}
