/*
 * Lazily builds and caches the same 24 dp circle-and-tick badge as ComboSelectIcon, but fills the
 * circle with ThemeColors.colorShadeA. The IconScope getter builds the vector on its first read
 * and returns that instance on each later read.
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
 * Only the getter below writes this private cache, so once it is built, the shade colour read at
 * that moment stays in use.
 */
private var _IcComboUnselect: ImageVector? = null

public val IconScope.ComboUnselectIcon: ImageVector
    get() {
        if (_IcComboUnselect != null) {
            return _IcComboUnselect!!
        }
        // Only the circle's fill colour differs from ComboSelectIcon. The tick matches apart from
        // rounding in its last y (9.15002).
        _IcComboUnselect = Builder(name = "IcComboUnselect", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(ThemeColors.colorShadeA), fillAlpha = 1.0f, stroke = null,
                    strokeAlpha = 1.0f, strokeLineWidth = 0.0f, strokeLineCap = DefaultStrokeLineCap,
                    strokeLineJoin = DefaultStrokeLineJoin, strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType) {
                // Moves to (0,12), then two radius-12 arcs fill the full 24 by 24 viewport.
                moveTo(12.0f, 12.0f)
                moveToRelative(-12.0f, 0.0f)
                arcToRelative(12.0f, 12.0f, 0.0f, true, true, 24.0f, 0.0f)
                arcToRelative(12.0f, 12.0f, 0.0f, true, true, -24.0f, 0.0f)
                close()
            }
            path(fill = null, fillAlpha = 1.0f, stroke =
                    SolidColor(Color(0xFFFFFFFF)), strokeAlpha = 1.0f, strokeLineWidth = 2.0f,
                    strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round, strokeLineMiter = 4.0f,
                    pathFillType = DefaultFillType) {
                moveTo(7.65002f, 11.7651f)
                lineTo(10.6984f, 14.85f)
                lineTo(16.35f, 9.15002f)
            }
        }
        .build()
        return _IcComboUnselect!!
    }
