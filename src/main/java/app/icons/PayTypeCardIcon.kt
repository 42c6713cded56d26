/*
 * Builds a payment card icon as a Compose vector on a 200 by 200 viewport and keeps it in one
 * file-level cache. The cache is filled by the getter and overwritten by
 * PayTypeCardIcon.setCachedIcon. Two paths take their fill from ThemeColors.colorState at build
 * time. That colour stays fixed in the cached icon until the cache is set to null and the getter
 * runs again.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

// Built once on first access, then reused
private var cachedIcon: ImageVector? = null

/**
 * The IconScope receiver is not read. The getter only builds when cachedIcon is null, and
 * otherwise returns whatever was last stored, including an icon passed to setCachedIcon.
 */
public val IconScope.getPayTypeCard: ImageVector
    get() {
        if (cachedIcon != null) return cachedIcon!!
        // The viewport equals the default dp size, so one path unit draws as 1dp at default size.
        cachedIcon = ImageVector.Builder(
            name = "IcPayTypeCard",
            defaultWidth = 200.0.dp,
            defaultHeight = 200.0.dp,
            viewportWidth = 200.0f,
            viewportHeight = 200.0f
        ).apply {
            // Back card: straight edges 59 to 166 plus two radius-15 corners give x 44 to 181 and
            // y 33 to 125. It is drawn first, so every later path paints over it.
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 2.0f
            ) {
                moveTo(59.0f, 33.0f)
                lineTo(166.0f, 33.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 181.0f, 48.0f)
                lineTo(181.0f, 110.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 166.0f, 125.0f)
                lineTo(59.0f, 125.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 44.0f, 110.0f)
                lineTo(44.0f, 48.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 59.0f, 33.0f)
                close()
            }
            // Front card: the same 137 by 92 shape as the back card, moved 25 left and 42 down
            // (44,33 to 19,75). It overlaps the back card's lower left.
            path(
                fill = SolidColor(ThemeColors.colorState),
                stroke = SolidColor(Color(0xFF000000)),
                strokeLineWidth = 2.0f
            ) {
                moveTo(34.0f, 75.0f)
                lineTo(141.0f, 75.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 156.0f, 90.0f)
                lineTo(156.0f, 152.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 141.0f, 167.0f)
                lineTo(34.0f, 167.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 19.0f, 152.0f)
                lineTo(19.0f, 90.0f)
                arcTo(15.0f, 15.0f, 0.0f, false, true, 34.0f, 75.0f)
                close()
            }
            // A white 22 by 23 block with radius-8 corners, inside the front card's upper left.
            path(
                fill = SolidColor(Color(0xFFFFFFFF))
            ) {
                moveTo(40.0f, 88.0f)
                lineTo(46.0f, 88.0f)
                arcTo(8.0f, 8.0f, 0.0f, false, true, 54.0f, 96.0f)
                lineTo(54.0f, 103.0f)
                arcTo(8.0f, 8.0f, 0.0f, false, true, 46.0f, 111.0f)
                lineTo(40.0f, 111.0f)
                arcTo(8.0f, 8.0f, 0.0f, false, true, 32.0f, 103.0f)
                lineTo(32.0f, 96.0f)
                arcTo(8.0f, 8.0f, 0.0f, false, true, 40.0f, 88.0f)
                close()
            }
            // The radius 5 is half the height (132 to 142), so the zero-length lineTo steps leave
            // fully round ends. This shape is a 22 by 10 pill.
            path(
                fill = SolidColor(Color(0xFFFFFFFF))
            ) {
                moveTo(37.0f, 132.0f)
                lineTo(49.0f, 132.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 54.0f, 137.0f)
                lineTo(54.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 49.0f, 142.0f)
                lineTo(37.0f, 142.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 32.0f, 137.0f)
                lineTo(32.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 37.0f, 132.0f)
                close()
            }
            // A 111-unit bar (32 to 143) at half alpha, spanning from the first pill's left edge
            // to the last pill's right edge.
            path(
                fill = SolidColor(Color(0xFF020202)),
                fillAlpha = 0.5f
            ) {
                moveTo(37.0f, 147.0f)
                lineTo(138.0f, 147.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 143.0f, 152.0f)
                lineTo(143.0f, 152.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 138.0f, 157.0f)
                lineTo(37.0f, 157.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 32.0f, 152.0f)
                lineTo(32.0f, 152.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 37.0f, 147.0f)
                close()
            }
            // This pill and the next two repeat the row at x 61, 90 and 120, each 23 wide, ending
            // at 143.
            path(
                fill = SolidColor(Color(0xFFFFFFFF))
            ) {
                moveTo(66.0f, 132.0f)
                lineTo(79.0f, 132.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 84.0f, 137.0f)
                lineTo(84.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 79.0f, 142.0f)
                lineTo(66.0f, 142.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 61.0f, 137.0f)
                lineTo(61.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 66.0f, 132.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF))
            ) {
                moveTo(95.0f, 132.0f)
                lineTo(108.0f, 132.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 113.0f, 137.0f)
                lineTo(113.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 108.0f, 142.0f)
                lineTo(95.0f, 142.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 90.0f, 137.0f)
                lineTo(90.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 95.0f, 132.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFFFFFFFF))
            ) {
                moveTo(125.0f, 132.0f)
                lineTo(138.0f, 132.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 143.0f, 137.0f)
                lineTo(143.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 138.0f, 142.0f)
                lineTo(125.0f, 142.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 120.0f, 137.0f)
                lineTo(120.0f, 137.0f)
                arcTo(5.0f, 5.0f, 0.0f, false, true, 125.0f, 132.0f)
                close()
            }
            // Relative moves: from 45,46 across 135 to x 180, down 17 to y 63, and back. The band
            // sits one unit inside the back card's edges at 44 and 181, so the 2-wide stroke on x
            // 44 is not covered.
            path(
                fill = SolidColor(ThemeColors.colorState)
            ) {
                moveTo(45.0f, 46.0f)
                horizontalLineToRelative(135.0f)
                verticalLineToRelative(17.0f)
                horizontalLineToRelative(-135.0f)
                close()
            }
        }.build()
        return cachedIcon!!
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object PayTypeCardIcon {
    /**
     * A null value makes the next getter read rebuild the icon. A non-null value is returned as is
     * by later reads.
     */
    fun setCachedIcon(icon: ImageVector?) {
        cachedIcon = icon
    }
}
