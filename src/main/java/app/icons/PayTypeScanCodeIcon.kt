/*
 * Builds a 200×200 vector icon of a phone with a QR card laid over its screen, and keeps it in the
 * file-private `_fullScreen` so later reads reuse the same ImageVector. On a cache miss the getter
 * adds paths in a fixed order: the theme-colored phone body, white screen, home button and
 * speaker, the white QR card, corner brackets, a stroked segment, and the black QR blocks. Later
 * paths paint over earlier ones, so the card hides the middle of the screen.
 * `setPayTypeScanCodeCache` writes the same variable, and null there makes the next read rebuild
 * with the theme color current at that time.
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

/**
 * The getter never uses its IconScope receiver; the extension only limits where the property can
 * be named.
 */
val IconScope.PayTypeScanCode: ImageVector
    get() {
        // After the first read, every read returns the instance stored here, so
        // ThemeColors.colorState is read only once and the icon keeps the color it got then.
        if (_fullScreen != null) return _fullScreen!!
        // Viewport and default size match, so one path unit is one dp at default size; drawn at
        // 48dp, each unit would be 0.24dp.
        _fullScreen = ImageVector.Builder(
            name = "IcPayTypeScanCode",
            defaultWidth = 200.dp,
            defaultHeight = 200.dp,
            viewportWidth = 200f,
            viewportHeight = 200f
        ).apply {
            // The body gets a 2-unit black stroke over the theme fill, and each corner is a
            // radius-15 arc; for example, from (132,23) the arc ends at (147,38), 15 across and 15
            // down.
            path(
                fill = SolidColor(ThemeColors.colorState),
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // Smartphone outline (outer frame)
                moveTo(66f, 23f)
                lineTo(132f, 23f)
                arcTo(15f, 15f, 0f, false, true, 147f, 38f)
                lineTo(147f, 162f)
                arcTo(15f, 15f, 0f, false, true, 132f, 177f)
                lineTo(66f, 177f)
                arcTo(15f, 15f, 0f, false, true, 51f, 162f)
                lineTo(51f, 38f)
                // The last arc ends on the start point (66,23), so close() adds no visible
                // segment.
                arcTo(15f, 15f, 0f, false, true, 66f, 23f)
                close()
            }

            // Phone inner screen
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                pathFillType = PathFillType.NonZero
            ) {
                // The screen is inset 7 units from each side (58 versus 51). Its top at 41 leaves
                // room for the speaker (y 28–36), and its bottom at 154 leaves room for the home
                // button centered at y 166.
                moveTo(70f, 41f)
                lineTo(128f, 41f)
                arcTo(12f, 12f, 0f, false, true, 140f, 53f)
                lineTo(140f, 142f)
                arcTo(12f, 12f, 0f, false, true, 128f, 154f)
                lineTo(70f, 154f)
                arcTo(12f, 12f, 0f, false, true, 58f, 142f)
                lineTo(58f, 53f)
                arcTo(12f, 12f, 0f, false, true, 70f, 41f)
                close()
            }

            // Phone home button
            path(fill = SolidColor(Color(0xFFFFFFFF))) {
                moveTo(99f, 166f)
                // This shifts left by the radius to (92,166), so the two half-circle arcs below,
                // each spanning 14 units, trace a full circle centered on (99,166). A single arc
                // cannot do this, because an SVG-style arc whose end equals its start draws
                // nothing.
                moveToRelative(-7f, 0f)
                arcToRelative(7f, 7f, 0f, true, true, 14f, 0f)
                arcToRelative(7f, 7f, 0f, true, true, -14f, 0f)
            }

            // Phone speaker
            path(fill = SolidColor(Color(0xFFFFFFFF))) {
                // The pill runs from x 86 to 114 and is 8 high. Its radius-4 arcs equal half the
                // height, so each end is a semicircle, and the lineTo calls to (114,32) and
                // (86,32) have zero length.
                moveTo(90f, 28f)
                lineTo(110f, 28f)
                arcTo(4f, 4f, 0f, false, true, 114f, 32f)
                lineTo(114f, 32f)
                arcTo(4f, 4f, 0f, false, true, 110f, 36f)
                lineTo(90f, 36f)
                arcTo(4f, 4f, 0f, false, true, 86f, 32f)
                lineTo(86f, 32f)
                arcTo(4f, 4f, 0f, false, true, 90f, 28f)
                close()
            }

            // QR background white rounded rectangle
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 4.0f
            ) {
                // The card spans x 39–159, wider than the phone body (51–147), so it overhangs
                // each side by 12 units. It must come after the screen paths to cover them.
                moveTo(51f, 54f)
                lineTo(147f, 54f)
                arcTo(12f, 12f, 0f, false, true, 159f, 66f)
                lineTo(159f, 132f)
                arcTo(12f, 12f, 0f, false, true, 147f, 144f)
                lineTo(51f, 144f)
                arcTo(12f, 12f, 0f, false, true, 39f, 132f)
                lineTo(39f, 66f)
                arcTo(12f, 12f, 0f, false, true, 51f, 54f)
                close()
            }

            // QR corner brackets
            path(
                fill = SolidColor(Color(0x00000000)),
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 6.0f,
                strokeLineCap = StrokeCap.Round,
                pathFillType = PathFillType.NonZero
            ) {
                // Each moveTo starts a separate open bracket, and the transparent fill leaves only
                // the 6-unit round-capped stroke. The control offset of 4.418 is about 0.552 × 8,
                // which approximates a quarter circle of radius 8; for example, (171,50) curves to
                // (163,42).
                moveTo(171f, 58f)
                verticalLineTo(50f)
                curveTo(171f, 45.582f, 167.418f, 42f, 163f, 42f)
                horizontalLineTo(155f)
                moveTo(27f, 58f)
                verticalLineTo(50f)
                curveTo(27f, 45.582f, 30.582f, 42f, 35f, 42f)
                horizontalLineTo(43f)
                moveTo(171f, 140f)
                verticalLineTo(148f)
                curveTo(171f, 152.418f, 167.418f, 156f, 163f, 156f)
                horizontalLineTo(155f)
                moveTo(27f, 140f)
                verticalLineTo(148f)
                curveTo(27f, 152.418f, 30.582f, 156f, 35f, 156f)
                horizontalLineTo(43f)
            }

            // QR stroked segment pattern
            path(
                fill = SolidColor(Color(0x00000000)),
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 5.0f,
                strokeLineCap = StrokeCap.Butt,
                pathFillType = PathFillType.NonZero
            ) {
                // This open polyline steps down to 115, left to 114.5, up to 105, left to 104.5
                // and down to 127.498. Butt caps end the 5-unit stroke flush with those points.
                moveTo(124.5f, 102.5f)
                verticalLineTo(115f)
                horizontalLineTo(114.5f)
                verticalLineTo(105f)
                horizontalLineTo(104.5f)
                verticalLineTo(127.498f)
            }

            // QR main blocks
            path(
                fill = SolidColor(Color(0xFF000000)),
                pathFillType = PathFillType.EvenOdd
            ) {
                // Top left box
                moveTo(74f, 72.5f)
                // The stops at 74/94 and 75/95 lie on straight edges and add no corners, so the
                // outline is simply the square 71.5–96.5.
                horizontalLineTo(71.5f)
                verticalLineTo(75f)
                verticalLineTo(95f)
                verticalLineTo(97.5f)
                horizontalLineTo(74f)
                horizontalLineTo(94f)
                horizontalLineTo(96.5f)
                verticalLineTo(95f)
                verticalLineTo(75f)
                verticalLineTo(72.5f)
                horizontalLineTo(94f)
                horizontalLineTo(74f)
                close()

                // This 15-unit square lies inside the 25-unit one, so EvenOdd leaves it unfilled
                // and the frame is 76.5 − 71.5 = 5 units thick.
                moveTo(76.5f, 92.5f)
                verticalLineTo(77.5f)
                horizontalLineTo(91.5f)
                verticalLineTo(92.5f)
                horizontalLineTo(76.5f)
                close()

                // Bottom left box
                moveTo(74f, 102.5f)
                horizontalLineTo(71.5f)
                verticalLineTo(105f)
                verticalLineTo(125f)
                verticalLineTo(127.5f)
                horizontalLineTo(74f)
                horizontalLineTo(94f)
                horizontalLineTo(96.5f)
                verticalLineTo(125f)
                verticalLineTo(105f)
                verticalLineTo(102.5f)
                horizontalLineTo(94f)
                horizontalLineTo(74f)
                close()

                moveTo(76.5f, 122.5f)
                verticalLineTo(107.5f)
                horizontalLineTo(91.5f)
                verticalLineTo(122.5f)
                horizontalLineTo(76.5f)
                close()

                // Top right box
                moveTo(101.5f, 72.5f)
                horizontalLineTo(104f)
                horizontalLineTo(124f)
                horizontalLineTo(126.5f)
                verticalLineTo(75f)
                verticalLineTo(95f)
                verticalLineTo(97.5f)
                horizontalLineTo(124f)
                horizontalLineTo(104f)
                horizontalLineTo(101.5f)
                verticalLineTo(95f)
                verticalLineTo(75f)
                verticalLineTo(72.5f)
                close()

                // This square winds the opposite way from the bottom-left inner square. EvenOdd
                // ignores direction, so it is still a hole.
                moveTo(106.5f, 77.5f)
                verticalLineTo(92.5f)
                horizontalLineTo(121.5f)
                verticalLineTo(77.5f)
                horizontalLineTo(106.5f)
                close()

                // QR dots
                // Left column dots
                moveTo(86.5f, 82.5f)
                // This 5×5 dot sits inside the top-left hole (76.5–91.5). A ray from its center
                // crosses three boundaries (outer, hole, dot), an odd count, so it is filled
                // again.
                horizontalLineTo(81.5f)
                verticalLineTo(87.5f)
                horizontalLineTo(86.5f)
                verticalLineTo(82.5f)
                close()

                // Centered in the bottom-left hole (107.5–122.5), this dot is filled by the same
                // three-crossing rule.
                moveTo(86.5f, 112.5f)
                horizontalLineTo(81.5f)
                verticalLineTo(117.5f)
                horizontalLineTo(86.5f)
                verticalLineTo(112.5f)
                close()

                // Right column dots
                moveTo(111.5f, 82.5f)
                // This dot lies inside the top-right hole (x 106.5–121.5, y 77.5–92.5), so it is
                // filled like the left-column dots.
                horizontalLineTo(116.5f)
                verticalLineTo(87.5f)
                horizontalLineTo(111.5f)
                verticalLineTo(82.5f)
                close()

                // This dot and the next lie outside every box, where one crossing is odd and so
                // filled. They sit beside the stroked segment's lower end near y 127.5.
                moveTo(116.5f, 122.5f)
                horizontalLineTo(111.5f)
                verticalLineTo(127.5f)
                horizontalLineTo(116.5f)
                verticalLineTo(122.5f)
                close()

                moveTo(121.5f, 122.5f)
                horizontalLineTo(126.5f)
                verticalLineTo(127.5f)
                horizontalLineTo(121.5f)
                verticalLineTo(122.5f)
                close()
            }
        }.build()
        return _fullScreen!!
    }

/**
 * This cache is shared by the getter and `setPayTypeScanCodeCache`; null means the icon has not
 * been built yet.
 */
private var _fullScreen: ImageVector? = null

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object PayTypeScanCodeIcon {
    /**
     * A non-null icon passed here is returned unchanged by the getter in place of the built one.
     */
    fun setPayTypeScanCodeCache(icon: ImageVector?) {
        _fullScreen = icon
    }
}
