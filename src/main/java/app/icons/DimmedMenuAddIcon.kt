/*
 * Lazily builds and caches an 80 by 80 vector icon: a rounded square filled with the theme state
 * color at 30 percent opacity, with an opaque white plus sign on top. The getter on IconScope
 * builds the ImageVector on its first read and stores it in a file-private variable. Every later
 * read returns that same object. The theme color is read only while the icon is built, so the
 * cached icon keeps the color that applied at first access. Passing null to the setter object's
 * function makes the next read rebuild the icon with the color current at that time.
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
private var cachedDimmedMenuAddIcon: ImageVector? = null

/**
 * The IconScope receiver is never used in the body, so it only limits where the property can be
 * read.
 */
public val IconScope.DimmedMenuAddIcon: ImageVector
    get() {
        if (cachedDimmedMenuAddIcon != null) {
            // The double-bang is needed because a mutable top-level property cannot be smart cast
            // after a null check, even though the value was just checked.
            return cachedDimmedMenuAddIcon!!
        }
        cachedDimmedMenuAddIcon = ImageVector.Builder(
                name = "IcMenuAdd",
                defaultWidth = 80.dp,
                defaultHeight = 80.dp,
                viewportWidth = 80f,
                viewportHeight = 80f
            ).apply {
            // The background is four straight edges joined by quarter arcs of radius 10. For
            // example, the top edge ends at (70, 0) and the arc bends it round to (80, 10), so
            // each arc exactly spans the 10-unit offset left by the straight edges.
            path(
                fill = SolidColor(ThemeColors.colorState.copy(alpha = 0.3f)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
                pathBuilder = {
                    moveTo(x = 10.0f, y = 0.0f)
                    lineTo(x = 70.0f, y = 0.0f)
                    arcTo(
                        horizontalEllipseRadius = 10.0f,
                        verticalEllipseRadius = 10.0f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 80.0f,
                        y1 = 10.0f)
                    lineTo(x = 80.0f, y = 70.0f)
                    arcTo(
                        horizontalEllipseRadius = 10.0f,
                        verticalEllipseRadius = 10.0f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 70.0f,
                        y1 = 80.0f)
                    lineTo(x = 10.0f, y = 80.0f)
                    arcTo(
                        horizontalEllipseRadius = 10.0f,
                        verticalEllipseRadius = 10.0f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 0.0f,
                        y1 = 70.0f)
                    lineTo(x = 0.0f, y = 10.0f)
                    arcTo(
                        horizontalEllipseRadius = 10.0f,
                        verticalEllipseRadius = 10.0f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 10.0f,
                        y1 = 0.0f)
                    close()
                }
            )
            // The plus sign has a transparent fill, so only its white stroke, 8 wide, is drawn.
            // Each bar spans 23.33 to 56.67 around the centre at 40. Round caps add half the
            // stroke width, so the visible ink reaches from about 19.3 to 60.7.
            path(
                fill = SolidColor(Color(0)),
                stroke = SolidColor(Color(0xffffffff)),
                strokeLineWidth = 8.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
                pathBuilder = {
                    moveTo(x = 40.0002f, y = 23.3335f)
                    verticalLineTo(y = 56.6668f)
                    moveTo(x = 56.6668f, y = 40.0002f)
                    lineTo(x = 23.3335f, y = 40.0002f)
                }
            )
        }.build()
        // This line is reached only after the assignment above, so the cache is non-null here.
        return cachedDimmedMenuAddIcon!!
    }

object DimmedMenuAddIcon {
    /**
     * Replaces the cached icon. A non-null value is returned as is by later reads, whatever it
     * draws, while null forces a rebuild on the next read.
     */
    fun setDimmedMenuAddIcon(value: ImageVector?) {
        cachedDimmedMenuAddIcon = value
    }
}
