/*
 * Draws a spinner-style loading icon: a 400 by 400 vector of eight rounded bars pointing out from
 * the centre (200, 200), each filled with ThemeColors.colorState at its own opacity. The getter
 * builds the ImageVector on its first read and keeps it in the top-level cachedImage, so later
 * reads return that same instance. Going clockwise from the top bar, the fill alpha drops by 0.1
 * per bar, from 1.0 at the top to 0.3 at the top-left. PayLoadingIcon.setCachedImage writes the
 * same cache, and the colour is read only while building, so a new colour appears only once the
 * cache is cleared or replaced.
 */
package app.icons

import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Shared by the getter and PayLoadingIcon.setCachedImage; any non-null value is returned by the
 * getter as it is, without checking what it draws.
 */
var cachedImage: ImageVector? = null

/**
 * Returns the cached vector when one is present; otherwise it builds all eight paths in one pass,
 * stores the result and returns it.
 */
val IconScope.getPayLoadingIcon: ImageVector
    get() {
        // Copying the mutable top-level var into a local val lets the null check smart-cast it,
        // and it guarantees the value checked is the value returned, even if cachedImage is
        // reassigned in between.
        val currentImage = cachedImage
        if (currentImage != null) return currentImage

        // The viewport and the default size are both 400, so at default size one path unit equals
        // one dp; each bar spans radius 86.363 to 172.727 from the centre, which leaves its outer
        // end 27.273 from the edge.
        val image = ImageVector.Builder(
            name = "IcPayLoading",
            defaultWidth = 400.dp,
            defaultHeight = 400.dp,
            viewportWidth = 400f,
            viewportHeight = 400f
        ).apply {
            // Top bar, fully opaque: a vertical capsule 34.546 wide (x 182.727 to 217.273) with
            // rounded ends of radius 17.273; stroke is null, so only the fill is drawn.
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(200f, 27.273f)
                // Each quarter-round end is a single cubic: its control points sit 9.539 from the
                // start and end points, about 0.5523 times the 17.273 radius, which is the usual
                // factor for approximating a circular arc with a Bézier curve.
                curveTo(209.539f, 27.273f, 217.273f, 35.006f, 217.273f, 44.546f)
                verticalLineTo(96.364f)
                curveTo(217.273f, 105.903f, 209.539f, 113.637f, 200f, 113.637f)
                curveTo(190.46f, 113.637f, 182.727f, 105.903f, 182.727f, 96.364f)
                verticalLineTo(44.546f)
                curveTo(182.727f, 35.006f, 190.46f, 27.273f, 200f, 27.273f)
                close()
            }
            // Bottom bar at alpha 0.6: the top bar mirrored through y = 200, running from y
            // 286.364 to 372.727 (400 minus 113.637 and 400 minus 27.273).
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 0.6f,
                stroke = null,
                strokeAlpha = 0.6f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(200f, 286.364f)
                curveTo(209.539f, 286.364f, 217.273f, 294.097f, 217.273f, 303.636f)
                verticalLineTo(355.455f)
                curveTo(217.273f, 364.994f, 209.539f, 372.727f, 200f, 372.727f)
                curveTo(190.46f, 372.727f, 182.727f, 364.994f, 182.727f, 355.455f)
                verticalLineTo(303.636f)
                curveTo(182.727f, 294.097f, 190.46f, 286.364f, 200f, 286.364f)
                close()
            }
            // Right bar at alpha 0.8: the top bar turned a quarter turn clockwise, lying along y =
            // 200 from x 286.364 to 372.727.
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 0.8f,
                stroke = null,
                strokeAlpha = 0.8f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(372.727f, 200f)
                curveTo(372.727f, 209.539f, 364.994f, 217.273f, 355.455f, 217.273f)
                horizontalLineTo(303.636f)
                curveTo(294.097f, 217.273f, 286.364f, 209.539f, 286.364f, 200f)
                curveTo(286.364f, 190.46f, 294.097f, 182.727f, 303.636f, 182.727f)
                horizontalLineTo(355.455f)
                curveTo(364.994f, 182.727f, 372.727f, 190.46f, 372.727f, 200f)
                close()
            }
            // Left bar at alpha 0.4: the right bar mirrored through x = 200, running from x 27.273
            // to 113.637.
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 0.4f,
                stroke = null,
                strokeAlpha = 0.4f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(113.637f, 200f)
                curveTo(113.637f, 209.539f, 105.903f, 217.273f, 96.364f, 217.273f)
                horizontalLineTo(44.546f)
                curveTo(35.006f, 217.273f, 27.273f, 209.539f, 27.273f, 200f)
                curveTo(27.273f, 190.46f, 35.006f, 182.727f, 44.546f, 182.727f)
                horizontalLineTo(96.364f)
                // Here the last rounded corner is drawn as two curves that meet at (108.578,
                // 187.786) rather than as one; the outline still returns to its start point
                // (113.637, 200) before close().
                curveTo(100.945f, 182.727f, 105.338f, 184.547f, 108.578f, 187.786f)
                curveTo(111.817f, 191.025f, 113.637f, 195.419f, 113.637f, 200f)
                close()
            }
            // Bottom-right bar at alpha 0.7: the same capsule turned 45 degrees and centred on the
            // diagonal x = y, with its outer end near (322, 322).
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 0.7f,
                stroke = null,
                strokeAlpha = 0.7f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(322.136f, 322.136f)
                curveTo(315.391f, 328.879f, 304.457f, 328.879f, 297.712f, 322.136f)
                lineTo(261.077f, 285.5f)
                curveTo(254.531f, 278.723f, 254.624f, 267.95f, 261.287f, 261.287f)
                curveTo(267.95f, 254.624f, 278.723f, 254.531f, 285.5f, 261.077f)
                lineTo(322.136f, 297.695f)
                curveTo(325.379f, 300.935f, 327.202f, 305.331f, 327.202f, 309.915f)
                curveTo(327.202f, 314.5f, 325.379f, 318.896f, 322.136f, 322.136f)
                close()
            }
            // Top-left bar at alpha 0.3: the bottom-right bar mirrored through the centre; as the
            // faintest bar, it comes just before the opaque top bar in the clockwise fade.
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 0.3f,
                stroke = null,
                strokeAlpha = 0.3f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(138.924f, 138.924f)
                curveTo(132.179f, 145.667f, 121.245f, 145.667f, 114.5f, 138.924f)
                lineTo(77.882f, 102.306f)
                curveTo(73.516f, 97.943f, 71.81f, 91.582f, 73.405f, 85.62f)
                curveTo(75.0f, 79.657f, 79.655f, 74.999f, 85.617f, 73.399f)
                curveTo(91.578f, 71.8f, 97.94f, 73.502f, 102.306f, 77.865f)
                lineTo(138.924f, 114.5f)
                curveTo(145.667f, 121.245f, 145.667f, 132.179f, 138.924f, 138.924f)
                close()
            }
            // Bottom-left bar at alpha 0.5, lying on the diagonal x + y = 400; for example, its
            // end points (77.882, 322.136) and (138.942, 261.077) each sum to about 400.
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 0.5f,
                stroke = null,
                strokeAlpha = 0.5f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(77.882f, 322.136f)
                curveTo(71.14f, 315.391f, 71.14f, 304.457f, 77.882f, 297.712f)
                lineTo(114.518f, 261.077f)
                curveTo(118.855f, 256.587f, 125.277f, 254.786f, 131.316f, 256.367f)
                curveTo(137.355f, 257.947f, 142.071f, 262.664f, 143.652f, 268.703f)
                curveTo(145.232f, 274.742f, 143.432f, 281.164f, 138.942f, 285.5f)
                lineTo(102.323f, 322.136f)
                curveTo(99.084f, 325.379f, 94.687f, 327.202f, 90.103f, 327.202f)
                curveTo(85.519f, 327.202f, 81.122f, 325.379f, 77.882f, 322.136f)
                close()
            }
            // Top-right bar at alpha 0.9, on the same diagonal as the bottom-left bar; it sits
            // between the top bar and the right bar in the fade.
            path(
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 0.9f,
                stroke = null,
                strokeAlpha = 0.9f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(261.077f, 138.924f)
                curveTo(254.334f, 132.179f, 254.334f, 121.245f, 261.077f, 114.5f)
                lineTo(297.695f, 77.865f)
                curveTo(304.439f, 71.116f, 315.378f, 71.112f, 322.127f, 77.856f)
                curveTo(328.876f, 84.601f, 328.88f, 95.539f, 322.136f, 102.288f)
                lineTo(285.5f, 138.924f)
                curveTo(278.755f, 145.667f, 267.822f, 145.667f, 261.077f, 138.924f)
                close()
            }
        }.build()

        // The cache is written only after build() returns, so an exception while building leaves
        // it unchanged and the next read tries again.
        cachedImage = image
        return image
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object PayLoadingIcon {
    /**
     * After a null here, the rebuild reads ThemeColors.colorState afresh; a non-null vector
     * replaces the built icon for every later read until this is called again.
     */
    fun setCachedImage(icon: ImageVector?) {
        cachedImage = icon
    }
}
