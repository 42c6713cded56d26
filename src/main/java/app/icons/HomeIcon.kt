/*
 * Lazily builds and caches a 60 by 60 house-shaped icon, filled solid in the theme state color,
 * with a door cut out of its base. The getter returns the file-private cached ImageVector when one
 * is set. Otherwise it builds the icon, stores it and returns it. The fill color is read from the
 * theme only during the build. Later theme changes therefore appear only after the setter object's
 * function is called with null and the icon is read again.
 */
package app.icons

import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

// Built on first access, then reused.
private var cachedHomeIcon: ImageVector? = null

/**
 * The IconScope receiver is never used in the body, so it only limits where the property can be
 * read.
 */
public val IconScope.HomeIcon: ImageVector
    get() {
        if (cachedHomeIcon != null) {
            // The double-bang is needed because a mutable top-level property cannot be smart cast
            // after the null check.
            return cachedHomeIcon!!
        }
        cachedHomeIcon = ImageVector.Builder(
                name = "IcGoHome",
                defaultWidth = 60.dp,
                defaultHeight = 60.dp,
                viewportWidth = 60f,
                viewportHeight = 60f
            ).apply {
            // The group applies no rotation, scaling, translation or clipping, so the path inside
            // it is drawn at plain viewport coordinates.
            group(
                name = "",
                rotate = 0f,
                pivotX = 0f,
                pivotY = 0f,
                scaleX = 1f,
                scaleY = 1f,
                translationX = 0f,
                translationY = 0f,
                clipPathData = EmptyPath
            ) {
                // The path has two subpaths under even-odd filling. Points inside both the house
                // outline and the door are covered twice and so stay unfilled, which cuts the door
                // out as a hole. The house runs from a roof peak near (30, 2.6) down to eaves at y
                // 28, which span x 7.96 to 52.04. It then steps in to walls at x 11 and 49 and
                // ends at y 54 with corners of radius 4. The door is 10 wide, from x 25 to 35,
                // with a round top at y 40 to 45, and it reaches y 54, so it opens onto the bottom
                // edge.
                path(
                    fill = SolidColor(ThemeColors.colorState),
                    stroke = null,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                    pathBuilder = {
                        moveTo(x = 28.6125f, y = 3.3357f)
                        curveTo(
                            x1 = 29.387f,
                            y1 = 2.5899f,
                            x2 = 30.6126f,
                            y2 = 2.5899f,
                            x3 = 31.3871f,
                            y3 = 3.3357f)
                        lineTo(x = 53.4268f, y = 24.5592f)
                        curveTo(
                            x1 = 54.7235f,
                            y1 = 25.8078f,
                            x2 = 53.8396f,
                            y2 = 27.9998f,
                            x3 = 52.0396f,
                            y3 = 27.9998f)
                        horizontalLineTo(x = 48.9998f)
                        verticalLineTo(y = 49.9998f)
                        curveTo(
                            x1 = 48.9998f,
                            y1 = 52.209f,
                            x2 = 47.209f,
                            y2 = 53.9998f,
                            x3 = 44.9998f,
                            y3 = 53.9998f)
                        horizontalLineTo(x = 14.9998f)
                        curveTo(
                            x1 = 12.7907f,
                            y1 = 53.9998f,
                            x2 = 10.9998f,
                            y2 = 52.209f,
                            x3 = 10.9998f,
                            y3 = 49.9998f)
                        verticalLineTo(y = 27.9998f)
                        horizontalLineTo(x = 7.9601f)
                        curveTo(
                            x1 = 6.16f,
                            y1 = 27.9998f,
                            x2 = 5.2762f,
                            y2 = 25.8078f,
                            x3 = 6.5728f,
                            y3 = 24.5592f)
                        lineTo(x = 28.6125f, y = 3.3357f)
                        close()
                        moveTo(x = 29.9998f, y = 39.9998f)
                        curveTo(
                            x1 = 27.2384f,
                            y1 = 39.9998f,
                            x2 = 24.9998f,
                            y2 = 42.2383f,
                            x3 = 24.9998f,
                            y3 = 44.9998f)
                        verticalLineTo(y = 53.9998f)
                        horizontalLineTo(x = 34.9998f)
                        verticalLineTo(y = 44.9998f)
                        curveTo(
                            x1 = 34.9998f,
                            y1 = 42.2383f,
                            x2 = 32.7612f,
                            y2 = 39.9998f,
                            x3 = 29.9998f,
                            y3 = 39.9998f)
                        close()
                    }
                )
            }
        }.build()
        // This line is reached only after the assignment above, so the cache is non-null here.
        return cachedHomeIcon!!
    }

object HomeIcon {
    /**
     * Replaces the cached icon. A non-null value is returned unchanged by later reads, while null
     * makes the next read rebuild the icon with the current theme color.
     */
    fun setHomeIcon(value: ImageVector?) {
        cachedHomeIcon = value
    }
}
