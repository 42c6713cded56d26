/*
 * Draws a 200 by 200 unit vector illustration and keeps it in a lazily filled top-level cache.
 * getPayAtCashier returns the cached ImageVector when there is one. Otherwise it stacks the paths
 * in paint order, where each later path covers the ones before it, then builds the vector and
 * stores it. Two paths read ThemeColors.colorState only while building, so a new theme colour
 * appears only after the cache is set back to null through PayAtCashierIcon.setPayAtCashierVector
 * or direct assignment.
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
 * Cache read and written by getPayAtCashier and PayAtCashierIcon; null means the next
 * getPayAtCashier call builds a fresh vector. It is a public var, so any caller can also swap it.
 */
var payAtCashierVector: ImageVector? = null

/**
 * The IconScope receiver is not read in the body; it only limits where the function can be called
 * from.
 */
public fun IconScope.getPayAtCashier(): ImageVector {
  // A cached vector is returned as is, even if ThemeColors.colorState has changed since it was
  // built.
  payAtCashierVector?.let {
    return it
  }
  // The viewport matches the default size, so one path unit is one dp at default size. The builder
  // chain ends in build().also, which writes the finished vector to payAtCashierVector before
  // returning it.
  return ImageVector.Builder(
    name = "IcPayAtCashier",
    defaultWidth = 200.dp,
    defaultHeight = 200.dp,
    viewportWidth = 200f,
    viewportHeight = 200f,
  ).apply {
    // Torso in the theme colour. It rises from (24,158) to shoulders at y 102.669, peaks at the
    // neck point (82.5,93), falls to (141,158), and horizontalLineTo runs the flat bottom edge
    // back to x 24.
    path(
      fill = SolidColor(ThemeColors.colorState),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Round,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(24.0f, 158.0f)
      lineTo(32.278f, 102.669f)
      lineTo(82.5f, 93.0f)
      lineTo(132.722f, 102.669f)
      lineTo(141.0f, 158.0f)
      horizontalLineTo(24.0f)
      close()
    }
    // Neck patch, drawn after the torso so it covers the torso's peak. It spans x 70 to 95 and
    // tapers to a point at (82.5,105).
    path(
      fill = SolidColor(Color(0xFFF3ADA1)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(70.0f, 98.976f)
      verticalLineTo(82.0f)
      horizontalLineTo(95.0f)
      verticalLineTo(98.976f)
      lineTo(82.5f, 105.0f)
      lineTo(70.0f, 98.976f)
      close()
    }
    // Left collar flap, filled white with no stroke. Its x values mirror the next path's around
    // 82.5, since 68.167 + 96.833 = 165.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(68.167f, 91.0f)
      lineTo(82.5f, 104.814f)
      lineTo(70.923f, 113.0f)
      lineTo(61.851f, 96.628f)
      lineTo(61.0f, 95.093f)
      lineTo(68.167f, 91.0f)
      close()
    }
    // Right collar flap. It meets the left flap at the shared point (82.5,104.814).
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(96.833f, 91.0f)
      lineTo(82.5f, 104.814f)
      lineTo(94.077f, 113.0f)
      lineTo(103.149f, 96.628f)
      lineTo(104.0f, 95.093f)
      lineTo(96.833f, 91.0f)
      close()
    }
    // Outline for both collar flaps, drawn as two closed subpaths with a transparent fill. It has
    // to come after both white fills, or their fill would cover part of this stroke.
    path(
      fill = SolidColor(Color(0x00000000)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Round,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(82.5f, 104.814f)
      lineTo(68.167f, 91.0f)
      lineTo(61.0f, 95.093f)
      lineTo(61.851f, 96.628f)
      lineTo(70.923f, 113.0f)
      lineTo(82.5f, 104.814f)
      close()
      moveTo(82.5f, 104.814f)
      lineTo(96.833f, 91.0f)
      lineTo(104.0f, 95.093f)
      lineTo(103.149f, 96.628f)
      lineTo(94.077f, 113.0f)
      lineTo(82.5f, 104.814f)
      close()
    }
    // Counter bar from x 15 to 185. Its height 175 - 157 = 18 equals twice the radius 9, so the
    // two quarter arcs at each end form a semicircle. With rx equal to ry, the 45 degree rotation
    // does not change the arcs. The bar's top at y 157 lies just above the torso's bottom edge at
    // 158, so the bar hides that edge.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(185.0f, 166.0f)
      lineTo(185.0f, 166.0f)
      arcTo(9.0f, 9.0f, 45.0f, false, false, 176.0f, 157.0f)
      lineTo(24.0f, 157.0f)
      arcTo(9.0f, 9.0f, 45.0f, false, false, 15.0f, 166.0f)
      lineTo(15.0f, 166.0f)
      arcTo(9.0f, 9.0f, 45.0f, false, false, 24.0f, 175.0f)
      lineTo(176.0f, 175.0f)
      arcTo(9.0f, 9.0f, 45.0f, false, false, 185.0f, 166.0f)
      close()
    }
    // Box spanning x 114 to 170 and y 131 to 146, with corners of radius 1. Sweep true turns each
    // corner clockwise.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(115.0f, 131.0f)
      lineTo(169.0f, 131.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 170.0f, 132.0f)
      lineTo(170.0f, 145.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 169.0f, 146.0f)
      lineTo(115.0f, 146.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 114.0f, 145.0f)
      lineTo(114.0f, 132.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 115.0f, 131.0f)
      close()
    }
    // Shadow strip 4 units wide inside the left edge of the box above. Black at 15 percent alpha
    // tints whatever lies under it rather than hiding it.
    path(
      fill = SolidColor(Color.Black),
      fillAlpha = 0.15f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(115.0f, 132.0f)
      horizontalLineToRelative(4.0f)
      verticalLineToRelative(10.0f)
      horizontalLineToRelative(-4.0f)
      close()
    }
    // Box spanning x 129 to 162 and y 99 to 120, built the same way as the box at x 114 to 170.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(130.0f, 99.0f)
      lineTo(161.0f, 99.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 162.0f, 100.0f)
      lineTo(162.0f, 119.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 161.0f, 120.0f)
      lineTo(130.0f, 120.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 129.0f, 119.0f)
      lineTo(129.0f, 100.0f)
      arcTo(1.0f, 1.0f, 0.0f, false, true, 130.0f, 99.0f)
      close()
    }
    // Shadow strip 19 units tall, from y 100 to 119, which fills the inner height of the box
    // above.
    path(
      fill = SolidColor(Color.Black),
      fillAlpha = 0.15f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(130.0f, 100.0f)
      horizontalLineToRelative(4.0f)
      verticalLineToRelative(19.0f)
      horizontalLineToRelative(-4.0f)
      close()
    }
    // Dome on top of the part below. The cubics approximate quarter circles of radius 8: 74 -
    // 4.418 = 69.582 and 66 + 4.418 = 70.418 put the control points 4.418 ≈ 0.5523 × 8 from the
    // ends.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(58.0f, 152.0f)
      horizontalLineTo(74.0f)
      verticalLineTo(150.0f)
      curveTo(74.0f, 145.582f, 70.418f, 142.0f, 66.0f, 142.0f)
      curveTo(61.582f, 142.0f, 58.0f, 145.582f, 58.0f, 150.0f)
      verticalLineTo(152.0f)
      close()
    }
    // Base whose flat bottom at y 157 sits on the counter bar's top edge. The curves round its top
    // corners from y 147 down to 157.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(84.955f, 157.0f)
      curveTo(84.45f, 151.393f, 79.738f, 147.0f, 74.0f, 147.0f)
      horizontalLineTo(58.0f)
      curveTo(52.262f, 147.0f, 47.55f, 151.393f, 47.045f, 157.0f)
      horizontalLineTo(84.955f)
      close()
    }
    // Panel spanning x 107 to 173 and y 143 to 157, with corners of radius 3. Its bottom lines up
    // with the counter top at 157.
    path(
      fill = SolidColor(Color(0xFFFAF8FB)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(110.0f, 157.0f)
      lineTo(170.0f, 157.0f)
      arcTo(3.0f, 3.0f, 0.0f, false, false, 173.0f, 154.0f)
      lineTo(173.0f, 146.0f)
      arcTo(3.0f, 3.0f, 0.0f, false, false, 170.0f, 143.0f)
      lineTo(110.0f, 143.0f)
      arcTo(3.0f, 3.0f, 0.0f, false, false, 107.0f, 146.0f)
      lineTo(107.0f, 154.0f)
      arcTo(3.0f, 3.0f, 0.0f, false, false, 110.0f, 157.0f)
      close()
    }
    // Shadow strip for that panel, 4 units wide. Its rounded left corners use radius 2 cubics: 110
    // - 108.895 = 1.105 ≈ 0.5523 × 2.
    path(
      fill = SolidColor(Color.Black),
      fillAlpha = 0.15f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(108.0f, 146.0f)
      curveTo(108.0f, 144.895f, 108.895f, 144.0f, 110.0f, 144.0f)
      horizontalLineTo(112.0f)
      verticalLineTo(156.0f)
      horizontalLineTo(110.0f)
      curveTo(108.895f, 156.0f, 108.0f, 155.105f, 108.0f, 154.0f)
      verticalLineTo(146.0f)
      close()
    }
    // Panel spanning x 141 to 152 and y 113 to 137. The 135 degree rotation has no effect because
    // each corner arc is circular.
    path(
      fill = SolidColor(Color(0xFFFAF8FB)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(141.0f, 114.0f)
      lineTo(141.0f, 136.0f)
      arcTo(1.0f, 1.0f, 135.0f, false, false, 142.0f, 137.0f)
      lineTo(151.0f, 137.0f)
      arcTo(1.0f, 1.0f, 135.0f, false, false, 152.0f, 136.0f)
      lineTo(152.0f, 114.0f)
      arcTo(1.0f, 1.0f, 135.0f, false, false, 151.0f, 113.0f)
      lineTo(142.0f, 113.0f)
      arcTo(1.0f, 1.0f, 135.0f, false, false, 141.0f, 114.0f)
      close()
    }
    // Dot of radius 2 centred at (82.5,115). The pen moves left by the radius, and two half-circle
    // arcs go to the far side and back. The path is not closed, but only its fill is painted, so
    // no stroke gap shows.
    path(
      fill = SolidColor(Color.Black),
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(82.5f, 115.0f)
      moveToRelative(-2.0f, 0.0f)
      arcToRelative(2.0f, 2.0f, 0.0f, true, true, 4.0f, 0.0f)
      arcToRelative(2.0f, 2.0f, 0.0f, true, true, -4.0f, 0.0f)
    }
    // Second dot, 9 units below the first.
    path(
      fill = SolidColor(Color.Black),
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(82.5f, 124.0f)
      moveToRelative(-2.0f, 0.0f)
      arcToRelative(2.0f, 2.0f, 0.0f, true, true, 4.0f, 0.0f)
      arcToRelative(2.0f, 2.0f, 0.0f, true, true, -4.0f, 0.0f)
    }
    // Third dot, 9 units below the second, which gives even spacing at y 115, 124 and 133.
    path(
      fill = SolidColor(Color.Black),
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(82.5f, 133.0f)
      moveToRelative(-2.0f, 0.0f)
      arcToRelative(2.0f, 2.0f, 0.0f, true, true, 4.0f, 0.0f)
      arcToRelative(2.0f, 2.0f, 0.0f, true, true, -4.0f, 0.0f)
    }
    // White rectangle spanning x 46 to 66 and y 123 to 132, drawn over the torso.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Round,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(46.0f, 123.0f)
      horizontalLineToRelative(20.0f)
      verticalLineToRelative(9.0f)
      horizontalLineToRelative(-20.0f)
      close()
    }
    // Hair, symmetric around x 82.5 (58.814 + 106.186 = 165). It is painted before the face so the
    // face covers its middle. The lower points near y 88 leave the sides visible below the face.
    path(
      fill = SolidColor(Color(0xFF635050)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(58.814f, 47.959f)
      lineTo(57.143f, 53.086f)
      curveTo(53.411f, 64.538f, 51.05f, 74.433f, 52.369f, 86.393f)
      curveTo(52.498f, 87.563f, 53.709f, 88.298f, 54.822f, 87.883f)
      lineTo(82.5f, 80.172f)
      lineTo(110.178f, 87.883f)
      curveTo(111.291f, 88.298f, 112.502f, 87.563f, 112.631f, 86.393f)
      curveTo(113.95f, 74.433f, 111.589f, 64.538f, 107.857f, 53.086f)
      lineTo(106.186f, 47.959f)
      lineTo(101.916f, 37.751f)
      curveTo(100.648f, 34.722f, 98.614f, 29.859f, 96.007f, 27.834f)
      curveTo(94.667f, 26.792f, 93.198f, 25.935f, 91.642f, 25.28f)
      curveTo(88.779f, 24.074f, 85.606f, 24.0f, 82.5f, 24.0f)
      curveTo(79.394f, 24.0f, 76.22f, 24.074f, 73.358f, 25.28f)
      curveTo(71.802f, 25.935f, 70.333f, 26.792f, 68.993f, 27.834f)
      curveTo(66.386f, 29.859f, 64.352f, 34.722f, 63.084f, 37.751f)
      lineTo(58.814f, 47.959f)
      close()
    }
    // Face oval spanning x 59 to 106 and y 30 to 88, centred at (82.5,59), built from four cubic
    // quarter curves.
    path(
      fill = SolidColor(Color(0xFFF4CAB2)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Miter,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(106.0f, 59.0f)
      curveTo(106.0f, 75.215f, 95.299f, 88.0f, 82.5f, 88.0f)
      curveTo(69.701f, 88.0f, 59.0f, 75.215f, 59.0f, 59.0f)
      curveTo(59.0f, 42.785f, 69.701f, 30.0f, 82.5f, 30.0f)
      curveTo(95.299f, 30.0f, 106.0f, 42.785f, 106.0f, 59.0f)
      close()
    }
    // White band across the head, drawn after the face so it overlaps the face's upper part. Its
    // lower edge curves up between x 70.412 and 94.588.
    path(
      fill = SolidColor(Color(0xFFFFFFFF)),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Round,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(58.673f, 45.154f)
      lineTo(82.5f, 43.0f)
      lineTo(106.327f, 45.154f)
      lineTo(112.0f, 54.846f)
      lineTo(94.588f, 56.118f)
      curveTo(86.54f, 56.705f, 78.46f, 56.705f, 70.412f, 56.118f)
      lineTo(53.0f, 54.846f)
      lineTo(58.673f, 45.154f)
      close()
    }
    // Cap in the theme colour and the second use of ThemeColors.colorState. Its edges bow upward
    // around the centre through the cubics near y 28.5 and 43.2, and it reaches down to y 45 at
    // both sides.
    path(
      fill = SolidColor(ThemeColors.colorState),
      stroke = SolidColor(Color.Black),
      strokeLineWidth = 2.0f,
      strokeLineCap = StrokeCap.Butt,
      strokeLineJoin = StrokeJoin.Round,
      strokeLineMiter = 4.0f,
      pathFillType = PathFillType.NonZero,
    ) {
      moveTo(59.0f, 32.083f)
      curveTo(59.0f, 31.053f, 59.783f, 30.191f, 60.808f, 30.092f)
      lineTo(67.619f, 29.435f)
      curveTo(77.517f, 28.481f, 87.483f, 28.481f, 97.381f, 29.435f)
      lineTo(104.192f, 30.092f)
      curveTo(105.217f, 30.191f, 106.0f, 31.053f, 106.0f, 32.083f)
      verticalLineTo(45.0f)
      lineTo(97.381f, 44.169f)
      curveTo(87.483f, 43.214f, 77.517f, 43.214f, 67.619f, 44.169f)
      lineTo(59.0f, 45.0f)
      verticalLineTo(32.083f)
      close()
    }
  }.build().also { payAtCashierVector = it }
}

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object PayAtCashierIcon {
    /**
     * Passing null makes the next getPayAtCashier call rebuild the vector with the current theme
     * colours. Passing a vector makes getPayAtCashier return it unchanged.
     */
    fun setPayAtCashierVector(icon: ImageVector?) {
        payAtCashierVector = icon
    }
}
