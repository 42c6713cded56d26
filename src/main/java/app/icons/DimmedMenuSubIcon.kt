/*
 * Lazily builds and caches an 80 by 80 outline icon with a minus sign, drawing both the border and
 * the bar in the theme state color at 30 percent opacity. The getter checks the file-private cache
 * and builds the ImageVector only when the cache is empty. It then stores the icon and returns the
 * stored object on every later read. Because the color is read only during that build, the cached
 * icon keeps whatever theme color applied at first access.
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
private var cachedDimmedMenuSubIcon: ImageVector? = null

/**
 * The IconScope receiver is never used in the body, so it only limits where the property can be
 * read.
 */
public val IconScope.DimmedMenuSubIcon: ImageVector
    get() {
        if (cachedDimmedMenuSubIcon != null) {
            // The double-bang is needed because a mutable top-level property cannot be smart cast
            // after the null check.
            return cachedDimmedMenuSubIcon!!
        }
        cachedDimmedMenuSubIcon = ImageVector.Builder(
                name = "IcMenuSub",
                defaultWidth = 80.dp,
                defaultHeight = 80.dp,
                viewportWidth = 80f,
                viewportHeight = 80f
            ).apply {
            // The border stroke is 3 wide and centred on its path. Insetting the path by 1.5
            // therefore puts the stroke's outer edge at 0 and 80. Likewise, the corner radius of
            // 8.5 plus 1.5 gives an outer radius of 10.
            path(
                fill = SolidColor(Color(0)),
                stroke = SolidColor(ThemeColors.colorState.copy(alpha = 0.3f)),
                strokeLineWidth = 3.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
                pathBuilder = {
                    moveTo(x = 10.0f, y = 1.5f)
                    lineTo(x = 70.0f, y = 1.5f)
                    arcTo(
                        horizontalEllipseRadius = 8.5f,
                        verticalEllipseRadius = 8.5f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 78.5f,
                        y1 = 10.0f)
                    lineTo(x = 78.5f, y = 70.0f)
                    arcTo(
                        horizontalEllipseRadius = 8.5f,
                        verticalEllipseRadius = 8.5f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 70.0f,
                        y1 = 78.5f)
                    lineTo(x = 10.0f, y = 78.5f)
                    arcTo(
                        horizontalEllipseRadius = 8.5f,
                        verticalEllipseRadius = 8.5f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 1.5f,
                        y1 = 70.0f)
                    lineTo(x = 1.5f, y = 10.0f)
                    arcTo(
                        horizontalEllipseRadius = 8.5f,
                        verticalEllipseRadius = 8.5f,
                        theta = 0.0f,
                        isMoreThanHalf = false,
                        isPositiveArc = true,
                        x1 = 10.0f,
                        y1 = 1.5f)
                    close()
                }
            )
            // The minus bar runs from x 23.33 to 56.67 at y 40, with a stroke 8 wide and round
            // caps. The fill is transparent, so only the dimmed stroke is drawn.
            path(
                fill = SolidColor(Color(0)),
                stroke = SolidColor(ThemeColors.colorState.copy(alpha = 0.3f)),
                strokeLineWidth = 8.0f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
                pathBuilder = {
                    moveTo(x = 56.6665f, y = 40.0f)
                    lineTo(x = 23.3332f, y = 40.0f)
                }
            )
        }.build()
        // This line is reached only after the assignment above, so the cache is non-null here.
        return cachedDimmedMenuSubIcon!!
    }
