/*
 * Builds a 200 by 200 vector icon of a take-out bag once, keeps it in a file-level variable, and
 * returns that same instance on every later call until the variable is replaced through
 * OrderTakeOutIcon.setCachedImage. getOrderTakeOut checks the cache first. Otherwise it assembles
 * the paths in draw order with ImageVector.Builder, stores the result and returns it. The only
 * input that can change is ThemeColors.colorState, which is read for one fill while building, so a
 * new color shows only after the cache is set to null and the icon is requested again.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * State shared by getOrderTakeOut, which fills it on a miss, and setCachedImage, which overwrites
 * it; null means not built yet, so the next getOrderTakeOut builds the image.
 */
private var cachedOrderTakeOutIcon: ImageVector? = null

fun IconScope.getOrderTakeOut(): ImageVector {
    // A mutable top-level property can't be smart-cast after a null check, which is why the next
    // line needs the !! on the value checked here.
    if (cachedOrderTakeOutIcon != null) {
        return cachedOrderTakeOutIcon!!
    }

    // Viewport and default size are both 200, so at default size one path unit equals one dp;
    // every coordinate below lies inside 0..200, and paths draw in the order written, later ones
    // over earlier ones.
    val image = ImageVector.Builder(
        name = "IcOrderTakeOut",
        defaultWidth = 200.0.dp,
        defaultHeight = 200.0.dp,
        viewportWidth = 200f,
        viewportHeight = 200f
    ).apply {
        // A narrow triangle with its tip at (77.847, 40.193) and a 7.5-unit base from x 74 to 81.5
        // on y 77.5; it is filled before its black outline in the next group, so the outline lands
        // on top.
        path(fill = SolidColor(Color(0xFFE9E9E9))) {
            moveTo(81.5f, 77.5f)
            lineTo(77.847f, 40.193f)
            lineTo(74f, 77.5f)
            horizontalLineTo(81.5f)
            close()
        }
        group {
            // The outline is made of filled pieces rather than a stroke: each edge is a strip
            // about 4 units wide centred on the triangle edge, e.g. the base bar runs from y 75.5
            // to 79.5 around the base at 77.5, with small caps at the tip and both base corners;
            // under the default non-zero fill the overlapping pieces merge into one band.
            path(fill = SolidColor(Color(0xFF000000))) {
                moveTo(77.847f, 40.193f)
                lineTo(79.837f, 39.998f)
                // These two curves round the outline over the tip at y 40.193, peaking at y
                // 38.193, 2 units above it.
                curveTo(79.737f, 38.976f, 78.879f, 38.196f, 77.852f, 38.193f)
                curveTo(76.825f, 38.191f, 75.963f, 38.966f, 75.857f, 39.988f)
                lineTo(77.847f, 40.193f)
                close()
                moveTo(81.5f, 77.5f)
                verticalLineTo(79.5f)
                horizontalLineTo(83.705f)
                lineTo(83.491f, 77.305f)
                lineTo(81.5f, 77.5f)
                close()
                moveTo(74f, 77.5f)
                lineTo(72.01f, 77.295f)
                lineTo(71.783f, 79.5f)
                horizontalLineTo(74f)
                verticalLineTo(77.5f)
                close()
                moveTo(75.856f, 40.388f)
                lineTo(79.509f, 77.695f)
                lineTo(83.491f, 77.305f)
                lineTo(79.837f, 39.998f)
                lineTo(75.856f, 40.388f)
                close()
                moveTo(81.5f, 75.5f)
                horizontalLineTo(74f)
                verticalLineTo(79.5f)
                horizontalLineTo(81.5f)
                verticalLineTo(75.5f)
                close()
                moveTo(75.99f, 77.705f)
                lineTo(79.836f, 40.398f)
                lineTo(75.857f, 39.988f)
                lineTo(72.01f, 77.295f)
                lineTo(75.99f, 77.705f)
                close()
            }

            // Mirror of the left triangle about x = 100: each x here is 200 minus the matching
            // left x, e.g. 81.5 becomes 118.5, 74 becomes 126 and 77.847 becomes 122.153; edit
            // both sides together.
            path(fill = SolidColor(Color(0xFFE9E9E9))) {
                moveTo(118.5f, 77.5f)
                lineTo(122.153f, 40.193f)
                lineTo(126f, 77.5f)
                horizontalLineTo(118.5f)
                close()
            }
        }
        group {
            // Same 4-unit filled outline as the left one, mirrored about x = 100 (79.837 becomes
            // 120.163, 83.705 becomes 116.295).
            path(fill = SolidColor(Color(0xFF000000))) {
                moveTo(122.153f, 40.193f)
                lineTo(120.163f, 39.998f)
                curveTo(120.263f, 38.976f, 121.121f, 38.196f, 122.148f, 38.193f)
                curveTo(123.175f, 38.191f, 124.037f, 38.966f, 124.142f, 39.988f)
                lineTo(122.153f, 40.193f)
                close()
                moveTo(118.5f, 77.5f)
                verticalLineTo(79.5f)
                horizontalLineTo(116.295f)
                lineTo(116.51f, 77.305f)
                lineTo(118.5f, 77.5f)
                close()
                moveTo(126f, 77.5f)
                lineTo(127.989f, 77.295f)
                lineTo(128.217f, 79.5f)
                horizontalLineTo(126f)
                verticalLineTo(77.5f)
                close()
                moveTo(124.144f, 40.388f)
                lineTo(120.49f, 77.695f)
                lineTo(116.51f, 77.305f)
                lineTo(120.163f, 39.998f)
                lineTo(124.144f, 40.388f)
                close()
                moveTo(118.5f, 75.5f)
                horizontalLineTo(126f)
                verticalLineTo(79.5f)
                horizontalLineTo(118.5f)
                verticalLineTo(75.5f)
                close()
                moveTo(124.011f, 77.705f)
                lineTo(120.164f, 40.398f)
                lineTo(124.142f, 39.988f)
                lineTo(127.989f, 77.295f)
                lineTo(124.011f, 77.705f)
                close()
            }

            // Bag
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                fillAlpha = 1.0f,
                stroke = SolidColor(Color(0xFF000000)),
                strokeAlpha = 1.0f,
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f
            ) {
                // The outline goes up the outer edge of the right strip, across its top and down
                // to (125.819, 77), along y 77 to the left strip, over it and down the bag's
                // sides; it is symmetric about x = 100, e.g. 125.819 pairs with 74.182 and 151.561
                // with 48.439. Drawn after the triangles, its white fill covers the parts of them
                // it overlaps.
                moveTo(144.884f, 77.786f)
                lineTo(144.879f, 77.766f)
                lineTo(144.874f, 77.746f)
                lineTo(134.438f, 38.035f)
                curveTo(134.039f, 36.52f, 132.543f, 35.567f, 131.002f, 35.846f)
                lineTo(123.641f, 37.178f)
                curveTo(122.072f, 37.462f, 120.999f, 38.925f, 121.2f, 40.507f)
                lineTo(125.819f, 77f)
                horizontalLineTo(74.182f)
                lineTo(78.801f, 40.507f)
                curveTo(79.001f, 38.925f, 77.928f, 37.462f, 76.359f, 37.178f)
                lineTo(68.999f, 35.846f)
                curveTo(67.457f, 35.567f, 65.961f, 36.52f, 65.563f, 38.035f)
                lineTo(55.126f, 77.746f)
                lineTo(55.121f, 77.766f)
                lineTo(55.117f, 77.786f)
                lineTo(51.14f, 95.91f)
                // The sides bulge outward between y 95.91 and y 152.452, then the corners curve
                // into the flat bottom at y 175.
                curveTo(47.067f, 114.471f, 46.154f, 133.587f, 48.439f, 152.452f)
                lineTo(50.531f, 169.721f)
                curveTo(50.896f, 172.734f, 53.453f, 175f, 56.487f, 175f)
                horizontalLineTo(143.513f)
                curveTo(146.548f, 175f, 149.105f, 172.734f, 149.47f, 169.721f)
                lineTo(151.561f, 152.452f)
                curveTo(153.846f, 133.587f, 152.933f, 114.471f, 148.86f, 95.91f)
                lineTo(144.884f, 77.786f)
                close()
            }

            // Bag bottom
            path(
                fill = SolidColor(Color(0xFF000000)),
                pathFillType = PathFillType.EvenOdd
            ) {
                // Fills a band from y 165 to 174 along the bag's bottom; 174 is one unit above the
                // outline's 175, so the band meets the inner edge of the 2-unit stroke, and its
                // sides follow the bag's corner curve moved in by about one unit.
                moveTo(50.966f, 165f)
                lineTo(51.524f, 169.601f)
                curveTo(51.828f, 172.112f, 53.958f, 174f, 56.487f, 174f)
                horizontalLineTo(143.513f)
                curveTo(146.042f, 174f, 148.173f, 172.112f, 148.477f, 169.601f)
                lineTo(149.034f, 165f)
                horizontalLineTo(50.966f)
                close()
            }

            // ThemeColors.colorState is read only while the image is first built. Every later
            // call returns the cached image, so this fill keeps the color seen on that first call.
            path(fill = SolidColor(ThemeColors.colorState)) {
                // A rounded panel from y 109 to 149, spanning about x 66 to 134 and symmetric
                // about x = 100 (68.271 pairs with 131.729); it is drawn before the spoon and fork
                // so they sit on top of it.
                moveTo(68.271f, 112.5f)
                curveTo(68.696f, 110.461f, 70.493f, 109f, 72.575f, 109f)
                horizontalLineTo(127.425f)
                curveTo(129.507f, 109f, 131.304f, 110.461f, 131.729f, 112.5f)
                lineTo(133.038f, 118.784f)
                curveTo(134.981f, 128.107f, 134.509f, 137.771f, 131.669f, 146.86f)
                curveTo(131.271f, 148.133f, 130.092f, 149f, 128.758f, 149f)
                horizontalLineTo(71.242f)
                curveTo(69.908f, 149f, 68.729f, 148.133f, 68.331f, 146.86f)
                curveTo(65.491f, 137.771f, 65.02f, 128.107f, 66.962f, 118.784f)
                lineTo(68.271f, 112.5f)
                close()
            }

            // Spoon and fork
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                pathFillType = PathFillType.EvenOdd
            ) {
                // Under EvenOdd a point inside two contours stays unfilled, so this oval, lying
                // inside the spoon outline traced next, is cut out of the bowl and leaves a white
                // ring around it.
                moveTo(89.064f, 123.509f)
                curveTo(89.064f, 120.281f, 91.133f, 118.064f, 93.242f, 118.064f)
                curveTo(95.351f, 118.064f, 97.42f, 120.281f, 97.42f, 123.509f)
                curveTo(97.42f, 126.737f, 95.351f, 128.953f, 93.242f, 128.953f)
                curveTo(91.134f, 128.953f, 89.064f, 126.737f, 89.064f, 123.509f)
                close()
                moveTo(93.242f, 116f)
                curveTo(89.597f, 116f, 87.001f, 119.583f, 87.001f, 123.509f)
                verticalLineTo(123.508f)
                curveTo(87.001f, 126.287f, 88.301f, 128.893f, 90.353f, 130.18f)
                lineTo(89.608f, 138.49f)
                curveTo(89.361f, 140.738f, 91.12f, 142.704f, 93.383f, 142.704f)
                curveTo(95.646f, 142.704f, 97.405f, 140.738f, 97.158f, 138.49f)
                lineTo(96.397f, 130.003f)
                curveTo(98.295f, 128.665f, 99.484f, 126.165f, 99.484f, 123.509f)
                curveTo(99.484f, 119.583f, 96.888f, 116f, 93.242f, 116f)
                close()
                // This contour lies inside the spoon handle traced above, so EvenOdd turns the
                // handle into an outline with a hole from y about 130.9 to 140.6.
                moveTo(94.404f, 130.892f)
                curveTo(94.031f, 130.974f, 93.643f, 131.018f, 93.242f, 131.018f)
                curveTo(92.939f, 131.018f, 92.644f, 130.993f, 92.357f, 130.945f)
                lineTo(91.663f, 138.687f)
                curveTo(91.632f, 138.931f, 91.653f, 139.178f, 91.726f, 139.414f)
                curveTo(91.798f, 139.649f, 91.92f, 139.866f, 92.082f, 140.05f)
                curveTo(92.245f, 140.235f, 92.445f, 140.383f, 92.669f, 140.484f)
                curveTo(92.894f, 140.585f, 93.137f, 140.638f, 93.383f, 140.638f)
                curveTo(93.629f, 140.638f, 93.872f, 140.585f, 94.096f, 140.484f)
                curveTo(94.321f, 140.383f, 94.521f, 140.235f, 94.683f, 140.05f)
                curveTo(94.846f, 139.866f, 94.968f, 139.649f, 95.04f, 139.414f)
                curveTo(95.112f, 139.178f, 95.134f, 138.931f, 95.103f, 138.687f)
                lineTo(94.404f, 130.892f)
                close()
                // The fork body: two outer prongs at x 100.799 and 113 joined by a rounded base
                // reaching y 128.953, then a handle down to y 142.704; the gap between x 102.863
                // and 110.936 stays open for the inner tines.
                moveTo(113f, 124.917f)
                curveTo(113f, 127.147f, 111.804f, 129.097f, 110.018f, 130.161f)
                lineTo(110.765f, 138.49f)
                curveTo(111.013f, 140.738f, 109.253f, 142.704f, 106.99f, 142.704f)
                curveTo(104.728f, 142.704f, 102.968f, 140.738f, 103.215f, 138.49f)
                lineTo(103.954f, 130.26f)
                curveTo(102.072f, 129.221f, 100.799f, 127.218f, 100.799f, 124.917f)
                verticalLineTo(118.018f)
                curveTo(100.799f, 117.744f, 100.907f, 117.481f, 101.101f, 117.288f)
                curveTo(101.294f, 117.094f, 101.557f, 116.986f, 101.831f, 116.986f)
                curveTo(102.104f, 116.986f, 102.367f, 117.094f, 102.56f, 117.288f)
                curveTo(102.754f, 117.481f, 102.863f, 117.744f, 102.863f, 118.018f)
                verticalLineTo(124.917f)
                curveTo(102.863f, 125.987f, 103.288f, 127.014f, 104.045f, 127.771f)
                curveTo(104.802f, 128.528f, 105.829f, 128.953f, 106.899f, 128.953f)
                curveTo(107.97f, 128.953f, 108.997f, 128.528f, 109.754f, 127.771f)
                curveTo(110.511f, 127.014f, 110.936f, 125.987f, 110.936f, 124.917f)
                verticalLineTo(118.018f)
                curveTo(110.936f, 117.744f, 111.045f, 117.481f, 111.239f, 117.288f)
                curveTo(111.432f, 117.094f, 111.695f, 116.986f, 111.968f, 116.986f)
                curveTo(112.242f, 116.986f, 112.504f, 117.094f, 112.698f, 117.288f)
                curveTo(112.892f, 117.481f, 113f, 117.744f, 113f, 118.018f)
                verticalLineTo(124.917f)
                close()
                // A hole inside the fork handle, cut the same way as the spoon handle's.
                moveTo(106.899f, 131.018f)
                curveTo(107.28f, 131.018f, 107.652f, 130.983f, 108.014f, 130.916f)
                lineTo(108.711f, 138.687f)
                curveTo(108.742f, 138.931f, 108.72f, 139.178f, 108.648f, 139.414f)
                curveTo(108.575f, 139.649f, 108.454f, 139.866f, 108.291f, 140.05f)
                curveTo(108.128f, 140.235f, 107.928f, 140.383f, 107.704f, 140.484f)
                curveTo(107.48f, 140.585f, 107.237f, 140.638f, 106.991f, 140.638f)
                curveTo(106.745f, 140.638f, 106.501f, 140.585f, 106.277f, 140.484f)
                curveTo(106.053f, 140.383f, 105.853f, 140.235f, 105.69f, 140.05f)
                curveTo(105.527f, 139.866f, 105.406f, 139.649f, 105.333f, 139.414f)
                curveTo(105.261f, 139.178f, 105.24f, 138.931f, 105.27f, 138.687f)
                lineTo(105.964f, 130.946f)
                curveTo(106.269f, 130.993f, 106.581f, 131.018f, 106.899f, 131.018f)
                close()
                // An inner tine, a capsule from x 104.178 to 106.242 and y 116.141 to 126.511; it
                // sits in the gap between the prongs and overlaps no other contour, so EvenOdd
                // leaves it filled.
                moveTo(105.94f, 116.443f)
                curveTo(105.746f, 116.25f, 105.484f, 116.141f, 105.21f, 116.141f)
                curveTo(104.936f, 116.141f, 104.674f, 116.25f, 104.48f, 116.443f)
                curveTo(104.287f, 116.637f, 104.178f, 116.899f, 104.178f, 117.173f)
                verticalLineTo(125.479f)
                curveTo(104.178f, 125.753f, 104.287f, 126.015f, 104.48f, 126.209f)
                curveTo(104.674f, 126.402f, 104.936f, 126.511f, 105.21f, 126.511f)
                curveTo(105.484f, 126.511f, 105.746f, 126.402f, 105.94f, 126.209f)
                curveTo(106.133f, 126.015f, 106.242f, 125.753f, 106.242f, 125.479f)
                verticalLineTo(117.173f)
                curveTo(106.242f, 116.899f, 106.133f, 116.637f, 105.94f, 116.443f)
                close()
                // The second inner tine, the same capsule shifted right by 3.316 units (104.178
                // becomes 107.494).
                moveTo(109.256f, 116.443f)
                curveTo(109.062f, 116.25f, 108.8f, 116.141f, 108.526f, 116.141f)
                curveTo(108.252f, 116.141f, 107.99f, 116.25f, 107.796f, 116.443f)
                curveTo(107.603f, 116.637f, 107.494f, 116.899f, 107.494f, 117.173f)
                verticalLineTo(125.479f)
                curveTo(107.494f, 125.753f, 107.603f, 126.015f, 107.796f, 126.209f)
                curveTo(107.99f, 126.402f, 108.252f, 126.511f, 108.526f, 126.511f)
                curveTo(108.8f, 126.511f, 109.062f, 126.402f, 109.256f, 126.209f)
                curveTo(109.449f, 126.015f, 109.558f, 125.753f, 109.558f, 125.479f)
                verticalLineTo(117.173f)
                curveTo(109.558f, 116.899f, 109.449f, 116.637f, 109.256f, 116.443f)
                close()
            }
        }
    }.build()

    // The cache is set only after build() returns, so if building throws, the cache stays null and
    // the next call tries again.
    cachedOrderTakeOutIcon = image
    return image
}

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object OrderTakeOutIcon {
    /**
     * Null makes the next getOrderTakeOut build afresh, reading the current
     * ThemeColors.colorState; a non-null icon is returned as it is by every later getOrderTakeOut,
     * without building.
     */
    fun setCachedImage(icon: ImageVector?) {
        cachedOrderTakeOutIcon = icon
    }
}
