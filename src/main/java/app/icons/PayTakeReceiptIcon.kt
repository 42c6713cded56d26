/*
 * Builds one 620 by 440 vector image on first read and keeps it in a top-level cache, so every
 * later read from any IconScope returns that same ImageVector until setCachedIcon replaces or
 * clears it. The getter adds fifty-four paths in a fixed order, and Compose paints them in that
 * order, so each later path covers earlier ones where they overlap. Only the first path takes its
 * color from ThemeColors.colorState, and that value is read while building. A color change
 * therefore shows only after the cache is cleared and the getter runs again. The second path is
 * white with a black outline, and every path after it is a plain black fill with no stroke.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Holds the built vector for the whole process. It is top-level, so one instance is shared by
 * every IconScope receiver; only the theme manager sets it back to null (PayTakeReceiptIcon below).
 */
private var cachedIcon: ImageVector? = null

/**
 * The getter body never uses its IconScope receiver. The receiver only limits where the property
 * can be called, and every receiver shares the one cached result. The work runs in three steps:
 * return the cache if it is set, otherwise build and store the vector, then return what was
 * stored. Building is paid for once per cache reset, not once per read.
 */
val IconScope.getIcPayTakeReceipt: ImageVector
    get() {
        // let is inline, so the return inside it leaves the getter itself, not just the lambda,
        // and none of the path building below runs while a value is cached.
        cachedIcon?.let {
            return it
        }

        // The viewport and the default size use the same numbers, so one path unit is one dp at
        // the default size. Drawn 310 dp wide instead, the 620-unit width is scaled by 0.5, and
        // the bar's left end at x 98 lands at 49 dp. All coordinates below are in this 620 by 440
        // space, with y growing downward.
        cachedIcon = ImageVector.Builder(
            name = "IcPayTakeReceipt",
            defaultWidth = 620.dp,
            defaultHeight = 440.dp,
            viewportWidth = 620f,
            viewportHeight = 440f
        ).apply {
            // The first path is a bar with round ends in the theme color. Its straight edges run
            // from x 111 to 508 at y 64 and y 90. Each arc has radius 13, half of the 26-unit
            // height, so the ends are half circles reaching x 98 and 521. The fill and the 2-unit
            // stroke use the same color, so the stroke only widens the bar by 1 unit on each side,
            // to x 97 to 522 and y 63 to 91.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(111f, 64f)
                    lineTo(508f, 64f)
                    // With the large-arc flag false and the sweep flag true, the arc takes the
                    // short quarter turn clockwise on screen, from the top edge down to the right
                    // middle point at (521, 77). The next arc completes the right half circle at
                    // (508, 90).
                    arcTo(13f, 13f, 0f, false, true, 521f, 77f)
                    // This segment ends where the arc already ended, so it draws no visible edge.
                    // The same holds for its partner on the left end.
                    lineTo(521f, 77f)
                    arcTo(13f, 13f, 0f, false, true, 508f, 90f)
                    lineTo(111f, 90f)
                    // The left half circle, centered at (111, 77), is built from two clockwise
                    // quarter arcs like the right one, first down to (98, 77), then up to the
                    // start at (111, 64).
                    arcTo(13f, 13f, 0f, false, true, 98f, 77f)
                    lineTo(98f, 77f)
                    arcTo(13f, 13f, 0f, false, true, 111f, 64f)
                    // The last arc already reached (111, 64), so close() seals the contour without
                    // adding a visible edge.
                    close()
                }.nodes,
                fill = SolidColor(ThemeColors.colorState),
                fillAlpha = 1f,
                stroke = SolidColor(ThemeColors.colorState),
                strokeAlpha = 1f,
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The second path is a white shape with a black 2-unit outline. Its top edge runs at y
            // 76 from x 121.239 to 498.079, which lies inside the bar's 64 to 90 band. Because
            // this path is drawn after the bar, its white fill hides the bar's lower part, roughly
            // between x 116 and 503 at y 90. The bar's upper strip and round ends stay visible.
            // Adding this path before the first would put the bar on top instead.
            addPath(
                pathData = PathBuilder().apply {
                    // The bottom edge is traced left to right as a sawtooth. Every other point
                    // sits at y 357.696, and the points between drop to about 377 to 380, because
                    // y grows downward.
                    moveTo(44.564f, 357.696f)
                    // The drop below y 357.696 goes from 19.02 here (376.716 − 357.696) to 22.304
                    // at the last tooth (380 − 357.696). It does not grow at every step: 377.289
                    // is followed by 376.825.
                    lineTo(73.08f, 376.716f)
                    lineTo(101.612f, 357.696f)
                    lineTo(130.315f, 376.825f)
                    lineTo(159.002f, 357.696f)
                    lineTo(187.813f, 376.887f)
                    lineTo(216.608f, 357.696f)
                    lineTo(245.993f, 377.289f)
                    lineTo(275.379f, 357.696f)
                    lineTo(304.066f, 376.825f)
                    lineTo(332.768f, 357.696f)
                    lineTo(362.417f, 377.46f)
                    lineTo(392.066f, 357.696f)
                    lineTo(420.939f, 376.933f)
                    lineTo(449.797f, 357.696f)
                    lineTo(480.05f, 377.863f)
                    lineTo(510.289f, 357.696f)
                    lineTo(541.055f, 378.203f)
                    lineTo(571.805f, 357.696f)
                    // The last tooth ends at (605.255, 380). The short horizontal run to x 606
                    // that follows forms the bottom-right corner, where the right side begins.
                    lineTo(605.255f, 380f)
                    horizontalLineTo(606f)
                    // The right side climbs from (606, 380) to (498.079, 76). That is 107.921
                    // units across over 304 units up, about 0.355 of x per unit of y, close to the
                    // left side's 107.239 over 302.064, so the shape narrows almost evenly toward
                    // the top.
                    lineTo(498.079f, 76f)
                    horizontalLineTo(121.239f)
                    // The left side drops from (121.239, 76) to (14, 378.064), the lowest-left
                    // corner of the shape.
                    lineTo(14f, 378.064f)
                    // This returns to the starting point explicitly, so the close() after it only
                    // seals the contour and adds no edge.
                    lineTo(44.564f, 357.696f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFFFFFFFF)),
                fillAlpha = 1f,
                stroke = SolidColor(Color(0xFF000000)),
                strokeAlpha = 1f,
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Paths three to seven are black fills in the band y 92.845 to 109.654. That band lies
            // below the bar's stroke, which ends at y 91, and on top of the white shape, so these
            // paths must stay after the second path or its fill would cover them. stroke is null
            // here and in every later path, so the cap, join and miter values have no visible
            // effect.
            addPath(
                pathData = PathBuilder().apply {
                    // The outer contour is made of straight segments between x 251.304 and
                    // 277.143. It starts on the bottom row at y 109.298 and heads right, then
                    // works around so that its top row at y 93.186 is traced leftward. That makes
                    // it wind counterclockwise on screen.
                    moveTo(254.623f, 109.298f)
                    horizontalLineTo(258.764f)
                    lineTo(260.749f, 104.98f)
                    horizontalLineTo(264.115f)
                    lineTo(262.161f, 109.298f)
                    horizontalLineTo(266.302f)
                    lineTo(268.225f, 104.98f)
                    horizontalLineTo(273.638f)
                    lineTo(274.894f, 102.085f)
                    horizontalLineTo(269.512f)
                    lineTo(270.551f, 99.779f)
                    horizontalLineTo(275.918f)
                    lineTo(277.143f, 96.962f)
                    horizontalLineTo(271.823f)
                    lineTo(273.529f, 93.186f)
                    horizontalLineTo(269.512f)
                    lineTo(267.775f, 96.962f)
                    horizontalLineTo(264.472f)
                    lineTo(266.24f, 93.186f)
                    horizontalLineTo(262.238f)
                    lineTo(260.439f, 96.962f)
                    horizontalLineTo(255.151f)
                    lineTo(253.77f, 99.779f)
                    horizontalLineTo(259.136f)
                    lineTo(258.066f, 102.085f)
                    horizontalLineTo(252.685f)
                    lineTo(251.304f, 104.98f)
                    horizontalLineTo(256.717f)
                    lineTo(254.623f, 109.298f)
                    close()

                    // The second contour is a small parallelogram from x 262.114 to 266.488, lying
                    // in the band between y 99.779 and 102.085 that the outer contour encloses.
                    // Its top edge runs rightward and its bottom edge leftward, the opposite turn
                    // from the outer contour. Under PathFillType.NonZero the two windings cancel,
                    // so the parallelogram stays unpainted. Reversing its point order would fill
                    // it in.
                    moveTo(263.169f, 99.764f)
                    horizontalLineTo(266.488f)
                    lineTo(265.433f, 102.07f)
                    horizontalLineTo(262.114f)
                    lineTo(263.169f, 99.764f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The outer contour is built from cubic curves with two short straight sides, spanning
            // x about 280.7 to 297.4 and y 92.845 to 109.654. Its bottom is traced rightward
            // first, so it turns counterclockwise on screen.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(284.465f, 108.88f)
                    curveTo(285.69f, 109.391f, 287.148f, 109.654f, 288.823f, 109.654f)
                    curveTo(290.498f, 109.654f, 291.971f, 109.391f, 293.243f, 108.88f)
                    curveTo(294.515f, 108.369f, 295.507f, 107.642f, 296.221f, 106.729f)
                    curveTo(296.934f, 105.815f, 297.307f, 104.747f, 297.338f, 103.54f)
                    lineTo(297.431f, 98.696f)
                    curveTo(297.446f, 97.519f, 297.136f, 96.482f, 296.469f, 95.616f)
                    curveTo(295.802f, 94.749f, 294.872f, 94.068f, 293.677f, 93.573f)
                    curveTo(292.483f, 93.093f, 291.072f, 92.845f, 289.443f, 92.845f)
                    curveTo(287.815f, 92.845f, 286.403f, 93.093f, 285.163f, 93.573f)
                    curveTo(283.922f, 94.052f, 282.945f, 94.733f, 282.216f, 95.616f)
                    curveTo(281.487f, 96.498f, 281.084f, 97.519f, 281.022f, 98.696f)
                    lineTo(280.758f, 103.54f)
                    curveTo(280.696f, 104.747f, 280.975f, 105.815f, 281.626f, 106.729f)
                    curveTo(282.293f, 107.642f, 283.224f, 108.369f, 284.465f, 108.88f)
                    close()

                    // The inner contour's top is traced rightward, the opposite turn from the
                    // outer contour, so NonZero leaves it empty and the result is a ring. At y
                    // 98.5 the wall is about 4.3 units thick on each side: 281.022 to 285.302 on
                    // the left, 293.165 to 297.431 on the right.
                    moveTo(285.302f, 98.448f)
                    curveTo(285.333f, 97.922f, 285.519f, 97.442f, 285.892f, 97.009f)
                    curveTo(286.264f, 96.575f, 286.745f, 96.25f, 287.334f, 96.003f)
                    curveTo(287.939f, 95.755f, 288.606f, 95.631f, 289.335f, 95.631f)
                    curveTo(290.064f, 95.631f, 290.731f, 95.755f, 291.304f, 96.003f)
                    curveTo(291.894f, 96.25f, 292.343f, 96.591f, 292.685f, 97.009f)
                    curveTo(293.026f, 97.442f, 293.181f, 97.906f, 293.165f, 98.448f)
                    lineTo(293.01f, 103.757f)
                    curveTo(292.995f, 104.299f, 292.809f, 104.794f, 292.437f, 105.243f)
                    curveTo(292.064f, 105.692f, 291.584f, 106.032f, 290.963f, 106.295f)
                    curveTo(290.343f, 106.558f, 289.676f, 106.682f, 288.916f, 106.682f)
                    curveTo(288.171f, 106.682f, 287.489f, 106.558f, 286.9f, 106.295f)
                    curveTo(286.31f, 106.032f, 285.845f, 105.692f, 285.504f, 105.243f)
                    curveTo(285.163f, 104.809f, 285.023f, 104.314f, 285.039f, 103.757f)
                    lineTo(285.302f, 98.448f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // This path is built like the previous ring, moved right by about 21 units (starting x
            // 305.618 against 284.465), with its own small differences in the curves. The outer
            // contour again turns counterclockwise.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(305.618f, 108.88f)
                    curveTo(306.875f, 109.391f, 308.348f, 109.654f, 310.023f, 109.654f)
                    curveTo(311.698f, 109.654f, 313.156f, 109.391f, 314.412f, 108.88f)
                    curveTo(315.653f, 108.369f, 316.614f, 107.642f, 317.297f, 106.729f)
                    curveTo(317.979f, 105.815f, 318.289f, 104.747f, 318.274f, 103.54f)
                    lineTo(318.15f, 98.696f)
                    curveTo(318.119f, 97.519f, 317.762f, 96.482f, 317.049f, 95.616f)
                    curveTo(316.351f, 94.749f, 315.389f, 94.068f, 314.164f, 93.573f)
                    curveTo(312.939f, 93.093f, 311.527f, 92.845f, 309.899f, 92.845f)
                    curveTo(308.27f, 92.845f, 306.859f, 93.093f, 305.649f, 93.573f)
                    curveTo(304.424f, 94.052f, 303.478f, 94.733f, 302.796f, 95.616f)
                    curveTo(302.098f, 96.498f, 301.756f, 97.519f, 301.741f, 98.696f)
                    lineTo(301.694f, 103.54f)
                    curveTo(301.679f, 104.747f, 302.02f, 105.815f, 302.702f, 106.729f)
                    curveTo(303.385f, 107.642f, 304.362f, 108.369f, 305.618f, 108.88f)
                    close()

                    // The inner contour turns clockwise, so it stays unpainted. Its walls at x
                    // 306.006 and 313.885 leave 4.265 units of black on each side, against the
                    // outer sides at 301.741 and 318.15 near the same height.
                    moveTo(306.006f, 98.448f)
                    curveTo(306.006f, 97.922f, 306.177f, 97.442f, 306.533f, 97.009f)
                    curveTo(306.875f, 96.575f, 307.355f, 96.25f, 307.945f, 96.003f)
                    curveTo(308.534f, 95.755f, 309.201f, 95.631f, 309.93f, 95.631f)
                    curveTo(310.659f, 95.631f, 311.326f, 95.755f, 311.915f, 96.003f)
                    curveTo(312.504f, 96.25f, 312.985f, 96.591f, 313.342f, 97.009f)
                    curveTo(313.699f, 97.442f, 313.869f, 97.906f, 313.885f, 98.448f)
                    lineTo(313.962f, 103.757f)
                    curveTo(313.978f, 104.299f, 313.807f, 104.794f, 313.451f, 105.243f)
                    curveTo(313.109f, 105.692f, 312.629f, 106.032f, 312.024f, 106.295f)
                    curveTo(311.419f, 106.558f, 310.752f, 106.682f, 309.992f, 106.682f)
                    curveTo(309.247f, 106.682f, 308.565f, 106.558f, 307.96f, 106.295f)
                    curveTo(307.355f, 106.032f, 306.875f, 105.692f, 306.518f, 105.243f)
                    curveTo(306.161f, 104.809f, 305.99f, 104.314f, 305.99f, 103.757f)
                    lineTo(306.006f, 98.448f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // This third ring in the row starts on its left side at (323.765, 106.729) rather than
            // at its bottom. It still turns counterclockwise, because the bottom is then traced
            // rightward. It spans x about 322.4 to 339.3.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(323.765f, 106.729f)
                    curveTo(324.494f, 107.642f, 325.502f, 108.369f, 326.774f, 108.88f)
                    curveTo(328.045f, 109.391f, 329.534f, 109.654f, 331.209f, 109.654f)
                    curveTo(332.884f, 109.654f, 334.342f, 109.391f, 335.568f, 108.88f)
                    curveTo(336.793f, 108.369f, 337.723f, 107.642f, 338.359f, 106.729f)
                    curveTo(338.995f, 105.815f, 339.274f, 104.747f, 339.197f, 103.54f)
                    lineTo(338.871f, 98.696f)
                    curveTo(338.793f, 97.519f, 338.375f, 96.482f, 337.646f, 95.616f)
                    curveTo(336.901f, 94.749f, 335.909f, 94.068f, 334.668f, 93.573f)
                    curveTo(333.427f, 93.093f, 332f, 92.845f, 330.372f, 92.845f)
                    curveTo(328.743f, 92.845f, 327.348f, 93.093f, 326.153f, 93.573f)
                    curveTo(324.959f, 94.052f, 324.029f, 94.733f, 323.377f, 95.616f)
                    curveTo(322.726f, 96.498f, 322.416f, 97.519f, 322.462f, 98.696f)
                    lineTo(322.617f, 103.54f)
                    curveTo(322.648f, 104.747f, 323.036f, 105.815f, 323.765f, 106.729f)
                    close()

                    // The inner contour runs from x 326.681 to 334.87 with its top traced
                    // rightward, which is clockwise. NonZero cancels it, so the white of the
                    // second path shows through the middle.
                    moveTo(327.161f, 97.009f)
                    curveTo(327.487f, 96.575f, 327.937f, 96.25f, 328.526f, 96.003f)
                    curveTo(329.1f, 95.755f, 329.767f, 95.631f, 330.496f, 95.631f)
                    curveTo(331.225f, 95.631f, 331.892f, 95.755f, 332.497f, 96.003f)
                    curveTo(333.102f, 96.25f, 333.582f, 96.591f, 333.955f, 97.009f)
                    curveTo(334.327f, 97.442f, 334.528f, 97.906f, 334.559f, 98.448f)
                    lineTo(334.87f, 103.757f)
                    curveTo(334.901f, 104.299f, 334.761f, 104.794f, 334.42f, 105.243f)
                    curveTo(334.094f, 105.692f, 333.629f, 106.032f, 333.039f, 106.295f)
                    curveTo(332.45f, 106.558f, 331.783f, 106.682f, 331.023f, 106.682f)
                    curveTo(330.279f, 106.682f, 329.596f, 106.558f, 328.976f, 106.295f)
                    curveTo(328.356f, 106.032f, 327.859f, 105.692f, 327.487f, 105.243f)
                    curveTo(327.115f, 104.809f, 326.913f, 104.314f, 326.898f, 103.757f)
                    lineTo(326.681f, 98.448f)
                    curveTo(326.681f, 97.922f, 326.836f, 97.442f, 327.161f, 97.009f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // A single contour of seven corners spanning x 342.561 to 352.27 and y 93.17 to
            // 109.313. It has no inner contour, so every point inside it is filled.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(346.811f, 96.405f)
                    lineTo(347.896f, 109.313f)
                    horizontalLineTo(352.27f)
                    lineTo(350.75f, 93.17f)
                    horizontalLineTo(346.531f)
                    lineTo(342.561f, 94.935f)
                    lineTo(342.809f, 98.231f)
                    lineTo(346.811f, 96.405f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Paths eight to fifteen form a second row in the band y 210.273 to 236.833, in two
            // groups: x 134.876 to 253.492 and x 412.479 to about 480.8. This path is a single
            // polygon of eight corners spanning x 134.876 to 158.559. Its top sits at y 210.784
            // and its lowest points at y 236.275.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(137.714f, 236.275f)
                    horizontalLineTo(143.111f)
                    lineTo(148.772f, 215.118f)
                    horizontalLineTo(157.458f)
                    lineTo(158.559f, 210.784f)
                    horizontalLineTo(136.132f)
                    lineTo(134.876f, 215.118f)
                    horizontalLineTo(143.561f)
                    lineTo(137.714f, 236.275f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The outer curved contour spans x about 156.2 to 184.6. It is traced with its top
            // running leftward from (180.179, 211.867), which is counterclockwise on screen.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(180.179f, 211.867f)
                    curveTo(178.427f, 210.799f, 176.193f, 210.273f, 173.448f, 210.273f)
                    curveTo(170.719f, 210.273f, 168.237f, 210.799f, 165.988f, 211.867f)
                    curveTo(163.739f, 212.935f, 161.847f, 214.437f, 160.281f, 216.387f)
                    curveTo(158.714f, 218.337f, 157.598f, 220.628f, 156.946f, 223.259f)
                    curveTo(156.279f, 225.906f, 156.248f, 228.258f, 156.838f, 230.301f)
                    curveTo(157.443f, 232.344f, 158.637f, 233.954f, 160.42f, 235.099f)
                    curveTo(162.204f, 236.26f, 164.53f, 236.833f, 167.4f, 236.833f)
                    curveTo(170.269f, 236.833f, 172.843f, 236.26f, 175.17f, 235.099f)
                    curveTo(177.481f, 233.954f, 179.404f, 232.344f, 180.939f, 230.301f)
                    curveTo(182.459f, 228.274f, 183.498f, 225.921f, 184.041f, 223.259f)
                    curveTo(184.584f, 220.628f, 184.507f, 218.337f, 183.824f, 216.387f)
                    curveTo(183.157f, 214.437f, 181.932f, 212.935f, 180.179f, 211.867f)
                    close()

                    // The inner contour spans x about 162.0 to 178.9 and goes down the right side
                    // first, which is clockwise. NonZero therefore leaves an unpainted middle. The
                    // two contours must keep these opposite directions for the opening to remain.
                    moveTo(178.442f, 223.259f)
                    curveTo(178.055f, 225.039f, 177.434f, 226.587f, 176.55f, 227.933f)
                    curveTo(175.666f, 229.28f, 174.549f, 230.317f, 173.2f, 231.06f)
                    curveTo(171.851f, 231.802f, 170.269f, 232.158f, 168.47f, 232.127f)
                    curveTo(166.671f, 232.097f, 165.275f, 231.725f, 164.251f, 230.982f)
                    curveTo(163.228f, 230.239f, 162.592f, 229.218f, 162.313f, 227.887f)
                    curveTo(162.033f, 226.571f, 162.111f, 225.023f, 162.545f, 223.243f)
                    curveTo(162.964f, 221.479f, 163.631f, 219.947f, 164.53f, 218.647f)
                    curveTo(165.43f, 217.346f, 166.531f, 216.356f, 167.865f, 215.644f)
                    curveTo(169.183f, 214.947f, 170.719f, 214.607f, 172.456f, 214.622f)
                    curveTo(174.193f, 214.638f, 175.573f, 215.009f, 176.581f, 215.706f)
                    curveTo(177.589f, 216.402f, 178.241f, 217.393f, 178.551f, 218.677f)
                    curveTo(178.861f, 219.978f, 178.83f, 221.494f, 178.442f, 223.259f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // An eight-corner polygon spanning x 186.475 to 209.77. Its top band runs from y
            // 210.784 to 215.118 (4.334 tall, as in the eighth path), and a slanted strip drops to
            // y 236.275 between x 191.159 and 196.556.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(196.556f, 236.275f)
                    lineTo(200.356f, 215.118f)
                    horizontalLineTo(209.057f)
                    lineTo(209.77f, 210.784f)
                    horizontalLineTo(187.359f)
                    lineTo(186.475f, 215.118f)
                    horizontalLineTo(195.16f)
                    lineTo(191.159f, 236.275f)
                    horizontalLineTo(196.556f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // An outer polygon of eight corners spanning x 205.939 to 231.437. It is traced
            // counterclockwise on screen and has a notch in its bottom, between x 211.492 and
            // 224.799, that rises to y 230.781.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(214.144f, 230.781f)
                    horizontalLineTo(224.799f)
                    lineTo(225.885f, 236.275f)
                    horizontalLineTo(231.437f)
                    lineTo(226.21f, 210.784f)
                    horizontalLineTo(218.502f)
                    lineTo(205.939f, 236.275f)
                    horizontalLineTo(211.492f)
                    lineTo(214.144f, 230.781f)
                    close()

                    // A triangle inside the outer polygon, traced clockwise, so NonZero keeps it
                    // empty. Its base at y 226.2 sits 4.581 units above the top of the notch at
                    // 230.781.
                    moveTo(221.682f, 215.133f)
                    lineTo(223.884f, 226.2f)
                    horizontalLineTo(216.346f)
                    lineTo(221.682f, 215.133f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // A six-corner polygon spanning x 235.408 to 253.492. A slanted upright runs from y
            // 210.784 down to a foot that is 4.658 tall (231.617 to 236.275) and reaches right to
            // x 253.492.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(238.386f, 210.784f)
                    lineTo(235.408f, 236.275f)
                    horizontalLineTo(253.089f)
                    lineTo(253.492f, 231.617f)
                    horizontalLineTo(241.302f)
                    lineTo(243.551f, 210.784f)
                    horizontalLineTo(238.386f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // A seven-corner polygon spanning x 412.479 to 427.414, the first shape of the
            // right-hand group in this row. Its main slanted strip runs from y 210.784 to 236.275,
            // and a small spur reaches left to x 412.479.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(412.479f, 213.539f)
                    lineTo(413.409f, 218.724f)
                    lineTo(418.062f, 215.845f)
                    lineTo(421.908f, 236.275f)
                    horizontalLineTo(427.414f)
                    lineTo(422.389f, 210.784f)
                    horizontalLineTo(417.1f)
                    lineTo(412.479f, 213.539f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The outer contour is built from cubic curves with straight runs on its two long
            // sides, spanning x about 431.0 to 454.3. It is traced top-leftward first, which is
            // counterclockwise on screen.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(449.546f, 214.607f)
                    curveTo(448.368f, 213.229f, 446.925f, 212.177f, 445.219f, 211.403f)
                    curveTo(443.513f, 210.645f, 441.667f, 210.273f, 439.636f, 210.273f)
                    curveTo(437.604f, 210.273f, 435.929f, 210.645f, 434.564f, 211.403f)
                    curveTo(433.199f, 212.161f, 432.253f, 213.229f, 431.679f, 214.607f)
                    curveTo(431.121f, 215.984f, 431.028f, 217.594f, 431.416f, 219.467f)
                    lineTo(433.013f, 227.113f)
                    curveTo(433.416f, 229.032f, 434.207f, 230.719f, 435.386f, 232.174f)
                    curveTo(436.58f, 233.629f, 438.054f, 234.774f, 439.822f, 235.594f)
                    curveTo(441.59f, 236.415f, 443.529f, 236.833f, 445.653f, 236.833f)
                    curveTo(447.778f, 236.833f, 449.531f, 236.415f, 450.911f, 235.594f)
                    curveTo(452.291f, 234.774f, 453.253f, 233.629f, 453.78f, 232.174f)
                    curveTo(454.308f, 230.719f, 454.339f, 229.032f, 453.858f, 227.113f)
                    lineTo(451.997f, 219.467f)
                    curveTo(451.562f, 217.61f, 450.74f, 215.984f, 449.546f, 214.607f)
                    close()

                    // The inner contour is traced clockwise: bottom leftward, then top rightward.
                    // NonZero therefore leaves it empty. Near y 219 about 5.3 to 5.4 units of
                    // black remain on each side: 431.416 to 436.72, and 446.584 to 451.997.
                    moveTo(448.43f, 229.806f)
                    curveTo(448.15f, 230.502f, 447.67f, 231.06f, 447.018f, 231.477f)
                    curveTo(446.351f, 231.895f, 445.545f, 232.097f, 444.599f, 232.097f)
                    curveTo(443.653f, 232.097f, 442.753f, 231.895f, 441.9f, 231.477f)
                    curveTo(441.047f, 231.06f, 440.318f, 230.502f, 439.729f, 229.806f)
                    curveTo(439.124f, 229.109f, 438.736f, 228.32f, 438.55f, 227.469f)
                    lineTo(436.72f, 219.08f)
                    curveTo(436.534f, 218.244f, 436.596f, 217.486f, 436.875f, 216.82f)
                    curveTo(437.17f, 216.155f, 437.635f, 215.628f, 438.286f, 215.226f)
                    curveTo(438.938f, 214.839f, 439.729f, 214.638f, 440.644f, 214.638f)
                    curveTo(441.559f, 214.638f, 442.427f, 214.839f, 443.265f, 215.226f)
                    curveTo(444.102f, 215.613f, 444.8f, 216.139f, 445.405f, 216.82f)
                    curveTo(445.995f, 217.486f, 446.398f, 218.244f, 446.584f, 219.08f)
                    lineTo(448.554f, 227.469f)
                    curveTo(448.74f, 228.32f, 448.709f, 229.109f, 448.43f, 229.806f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // This path pairs an outer and an inner contour in the same way as the previous one.
            // It is moved about 25.6 units right (top point 465.226 against 439.636) and has its
            // own slightly different curves.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(465.226f, 210.273f)
                    curveTo(463.195f, 210.273f, 461.535f, 210.645f, 460.201f, 211.403f)
                    curveTo(458.883f, 212.161f, 457.968f, 213.229f, 457.456f, 214.607f)
                    curveTo(456.96f, 215.984f, 456.929f, 217.594f, 457.41f, 219.467f)
                    lineTo(459.348f, 227.113f)
                    curveTo(459.829f, 229.032f, 460.698f, 230.719f, 461.954f, 232.174f)
                    curveTo(463.21f, 233.629f, 464.73f, 234.774f, 466.529f, 235.594f)
                    curveTo(468.328f, 236.415f, 470.298f, 236.833f, 472.407f, 236.833f)
                    curveTo(474.517f, 236.833f, 476.254f, 236.415f, 477.618f, 235.594f)
                    curveTo(478.968f, 234.774f, 479.883f, 233.629f, 480.348f, 232.174f)
                    curveTo(480.813f, 230.719f, 480.767f, 229.032f, 480.209f, 227.113f)
                    lineTo(478.006f, 219.467f)
                    curveTo(477.463f, 217.61f, 476.579f, 216.0f, 475.323f, 214.607f)
                    curveTo(474.082f, 213.229f, 472.593f, 212.177f, 470.856f, 211.403f)
                    curveTo(469.119f, 210.645f, 467.243f, 210.273f, 465.226f, 210.273f)
                    close()

                    // The inner contour starts on its right side going down, so it turns
                    // clockwise, against the outer contour, and stays unpainted. Near y 219 it
                    // leaves about 5.2 to 5.5 units of black on each side.
                    moveTo(472.531f, 219.08f)
                    lineTo(474.873f, 227.469f)
                    curveTo(475.121f, 228.335f, 475.106f, 229.109f, 474.858f, 229.806f)
                    curveTo(474.61f, 230.502f, 474.16f, 231.06f, 473.508f, 231.477f)
                    curveTo(472.857f, 231.895f, 472.066f, 232.097f, 471.12f, 232.097f)
                    curveTo(470.174f, 232.097f, 469.259f, 231.895f, 468.39f, 231.477f)
                    curveTo(467.522f, 231.06f, 466.777f, 230.502f, 466.141f, 229.806f)
                    curveTo(465.506f, 229.109f, 465.087f, 228.32f, 464.854f, 227.469f)
                    lineTo(462.652f, 219.08f)
                    curveTo(462.435f, 218.244f, 462.45f, 217.486f, 462.714f, 216.82f)
                    curveTo(462.978f, 216.155f, 463.412f, 215.628f, 464.063f, 215.226f)
                    curveTo(464.699f, 214.839f, 465.475f, 214.638f, 466.39f, 214.638f)
                    curveTo(467.305f, 214.638f, 468.189f, 214.839f, 469.042f, 215.226f)
                    curveTo(469.895f, 215.613f, 470.624f, 216.139f, 471.244f, 216.82f)
                    curveTo(471.88f, 217.486f, 472.299f, 218.244f, 472.531f, 219.08f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Paths sixteen to twenty-six are thin black strips in six rows between y 120.055 and
            // 195.059. Each has a horizontal top and bottom and slanted short ends. This one spans
            // x about 165.9 to 344.3 and y 120.055 to 123.382. Strip heights grow row by row:
            // 3.327, 3.513, 3.684, 3.885, 4.117 and 4.349.
            addPath(
                pathData = PathBuilder().apply {
                    // The strip is traced right to left along its top. Its left end slants because
                    // the top corner at x 166.841 lies right of the bottom corner at x 165.895.
                    moveTo(344.036f, 120.055f)
                    horizontalLineTo(166.841f)
                    lineTo(165.895f, 123.382f)
                    horizontalLineTo(344.284f)
                    lineTo(344.036f, 120.055f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The only strip that fills its whole row, spanning x 145.639 to 472.795 in the lowest
            // row, y 190.71 to 195.059. It is added out of top-to-bottom order, which makes no
            // difference because the strips do not overlap.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(471.523f, 190.71f)
                    horizontalLineTo(146.88f)
                    lineTo(145.639f, 195.059f)
                    horizontalLineTo(472.795f)
                    lineTo(471.523f, 190.71f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The left strip of the second row, spanning y 132.731 to 136.244 and x 162.264 to
            // 280.865. The top corners of the left ends step outward row by row: 166.841, 163.257,
            // 159.473, 155.504, 151.315, then 146.88. The strips therefore reach further left
            // toward the bottom.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(280.865f, 132.731f)
                    horizontalLineTo(163.257f)
                    lineTo(162.264f, 136.244f)
                    horizontalLineTo(280.694f)
                    lineTo(280.865f, 132.731f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The right strip of the first row, spanning x 388.874 to 451.919, in the same y band
            // as the left strip (120.055 to 123.382). That leaves a gap from x 344.284 to 388.874
            // on this row.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(451.919f, 123.382f)
                    lineTo(450.958f, 120.055f)
                    horizontalLineTo(388.874f)
                    lineTo(389.416f, 123.382f)
                    horizontalLineTo(451.919f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The right strip of the second row, spanning x 354.473 to 455.656. The right ends
            // also step outward row by row along the bottom edges: 451.919, 455.656, 459.612,
            // 463.752, 468.142 and 472.795.
            addPath(
                pathData = PathBuilder().apply {
                    // This strip starts at its bottom-right corner and goes up the slanted end
                    // first. Each strip is a single contour, so the direction it is traced in does
                    // not change its fill.
                    moveTo(455.656f, 136.244f)
                    lineTo(454.648f, 132.731f)
                    horizontalLineTo(354.473f)
                    lineTo(354.798f, 136.244f)
                    horizontalLineTo(455.656f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The left strip of the third row, spanning y 146.088 to 149.772 and x 158.434 to
            // 346.268. At about 187.8 units it is the longest of the left strips.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(345.989f, 146.088f)
                    horizontalLineTo(159.473f)
                    lineTo(158.434f, 149.772f)
                    horizontalLineTo(346.268f)
                    lineTo(345.989f, 146.088f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The right strip of the third row, spanning x 393.186 to 459.612. It is traced from
            // its bottom-left corner, a different starting point from its neighbors, with no
            // effect on its shape.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(393.79f, 149.772f)
                    horizontalLineTo(459.612f)
                    lineTo(458.527f, 146.088f)
                    horizontalLineTo(393.186f)
                    lineTo(393.79f, 149.772f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The left strip of the fourth row, spanning y 160.157 to 164.042. Its right end is
            // almost vertical, at x 311.637 on top and 311.668 at the bottom.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(311.637f, 160.157f)
                    horizontalLineTo(155.504f)
                    lineTo(154.402f, 164.042f)
                    horizontalLineTo(311.668f)
                    lineTo(311.637f, 160.157f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The right strip of the fourth row, spanning x 377.101 to 463.752 and 3.885 units
            // tall.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(377.612f, 164.042f)
                    horizontalLineTo(463.752f)
                    lineTo(462.62f, 160.157f)
                    horizontalLineTo(377.101f)
                    lineTo(377.612f, 164.042f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The left strip of the fifth row, spanning y 175 to 179.117 and x 150.152 to 311.807.
            // Its right end lines up within 0.2 units with the row above (311.807 against
            // 311.668).
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(311.76f, 175f)
                    horizontalLineTo(151.315f)
                    lineTo(150.152f, 179.117f)
                    horizontalLineTo(311.807f)
                    lineTo(311.76f, 175f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The right strip of the fifth row, spanning x 397.978 to 468.142 and 4.117 units
            // tall. It is the last of the strips; the bars follow.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(398.66f, 179.117f)
                    horizontalLineTo(468.142f)
                    lineTo(466.948f, 175f)
                    horizontalLineTo(397.978f)
                    lineTo(398.66f, 179.117f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Paths twenty-seven to fifty-four are twenty-eight four-corner bars. Each has its top
            // edge at y 244.479 and its bottom edge at y 315.149, so every bar is 70.67 tall.
            // Their tops and bottoms do not overlap in x, so the order they are added in, which is
            // not left to right, does not change the drawing. Every bar is about 11 percent wider
            // at the bottom than at the top; this one goes from 4.048 to 4.498.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(310.816f, 244.479f)
                    lineTo(311.281f, 315.149f)
                    horizontalLineTo(315.779f)
                    lineTo(314.864f, 244.479f)
                    horizontalLineTo(310.816f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 233.873 to 238.122, bottom from 225.56 to 230.29. Every bar whose top
            // starts left of x 310 shifts left going down, and every other bar shifts right. This
            // one moves about 8.3 units left.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(233.873f, 244.479f)
                    lineTo(225.56f, 315.149f)
                    horizontalLineTo(230.29f)
                    lineTo(238.122f, 244.479f)
                    horizontalLineTo(233.873f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 260.983 to 264.208, bottom from 255.756 to 259.37. It is traced from its
            // bottom-left corner, which does not change the fill of a single contour.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(255.756f, 315.149f)
                    horizontalLineTo(259.37f)
                    lineTo(264.208f, 244.479f)
                    horizontalLineTo(260.983f)
                    lineTo(255.756f, 315.149f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 244.992 to 254.096 (9.104 wide), bottom from 237.951 to 248.094 (10.143
            // wide).
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(237.951f, 315.149f)
                    horizontalLineTo(248.094f)
                    lineTo(254.096f, 244.479f)
                    horizontalLineTo(244.992f)
                    lineTo(237.951f, 315.149f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 271.095 to 282.215, bottom from 267.032 to 279.424, so 11.12 wide at the
            // top and 12.392 at the bottom.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(267.032f, 315.149f)
                    horizontalLineTo(279.424f)
                    lineTo(282.215f, 244.479f)
                    horizontalLineTo(271.095f)
                    lineTo(267.032f, 315.149f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 300.826 to 303.928, bottom from 300.159 to 303.618. Close to the middle, it
            // shifts less than 1 unit left over its 70.67 height.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(300.159f, 315.149f)
                    horizontalLineTo(303.618f)
                    lineTo(303.928f, 244.479f)
                    horizontalLineTo(300.826f)
                    lineTo(300.159f, 315.149f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 289.101 to 293.955, bottom from 287.084 to 292.497, so 4.854 and 5.413
            // wide.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(287.084f, 315.149f)
                    horizontalLineTo(292.497f)
                    lineTo(293.955f, 244.479f)
                    horizontalLineTo(289.101f)
                    lineTo(287.084f, 315.149f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The thinnest bar: 1.334 wide at the top (174.905 to 176.239) and 1.489 at the bottom
            // (159.876 to 161.365). It shifts about 15 units left.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(174.905f, 244.479f)
                    lineTo(159.876f, 315.149f)
                    horizontalLineTo(161.365f)
                    lineTo(176.239f, 244.479f)
                    horizontalLineTo(174.905f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 218.61 to 226.985, bottom from 208.544 to 217.897, so 8.375 and 9.353 wide.
            // Its left edge moves 10.066 units left.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(218.61f, 244.479f)
                    lineTo(208.544f, 315.149f)
                    horizontalLineTo(217.897f)
                    lineTo(226.985f, 244.479f)
                    horizontalLineTo(218.61f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 183.124 to 190.398, bottom from 169.026 to 177.138. The left edge moves
            // 14.098 units left over the bar's height.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(183.124f, 244.479f)
                    lineTo(169.026f, 315.149f)
                    horizontalLineTo(177.138f)
                    lineTo(190.398f, 244.479f)
                    horizontalLineTo(183.124f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 150.028 to 155.084, bottom from 132.161 to 137.791. Its left edge moves
            // 17.867 units, more than the bars nearer the middle.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(150.028f, 244.479f)
                    lineTo(132.161f, 315.149f)
                    horizontalLineTo(137.791f)
                    lineTo(155.084f, 244.479f)
                    horizontalLineTo(150.028f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 161.971 to 168.035, bottom from 145.454 to 152.216. Its 16.517-unit
            // leftward shift falls between those of the bars whose tops start at x 150.028 and
            // 174.905.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(161.971f, 244.479f)
                    lineTo(145.454f, 315.149f)
                    horizontalLineTo(152.216f)
                    lineTo(168.035f, 244.479f)
                    horizontalLineTo(161.971f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 197.284 to 201.162, bottom from 184.799 to 189.111, so 3.878 and 4.312
            // wide.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(197.284f, 244.479f)
                    lineTo(184.799f, 315.149f)
                    horizontalLineTo(189.111f)
                    lineTo(201.162f, 244.479f)
                    horizontalLineTo(197.284f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 208.033 to 211.725, bottom from 196.773 to 200.883. It is the last bar left
            // of the middle to be added, though not the one nearest the middle.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(208.033f, 244.479f)
                    lineTo(196.773f, 315.149f)
                    horizontalLineTo(200.883f)
                    lineTo(211.725f, 244.479f)
                    horizontalLineTo(208.033f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The first bar right of the middle to be added. Top from 401.033 to 406.058, bottom
            // from 411.781 to 417.38, shifting 10.748 units right.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(401.033f, 244.479f)
                    lineTo(411.781f, 315.149f)
                    horizontalLineTo(417.38f)
                    lineTo(406.058f, 244.479f)
                    horizontalLineTo(401.033f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 443.545 to 452.54, bottom from 459.147 to 469.166. The left edge moves
            // 15.602 units right.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(443.545f, 244.479f)
                    lineTo(459.147f, 315.149f)
                    horizontalLineTo(469.166f)
                    lineTo(452.54f, 244.479f)
                    horizontalLineTo(443.545f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 459.425 to 465.893, bottom from 476.827 to 484.054, shifting 17.402 units
            // right.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(459.425f, 244.479f)
                    lineTo(476.827f, 315.149f)
                    horizontalLineTo(484.054f)
                    lineTo(465.893f, 244.479f)
                    horizontalLineTo(459.425f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 432.47 to 436.673, bottom from 446.816 to 451.484, so 4.203 and 4.668 wide.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(432.47f, 244.479f)
                    lineTo(446.816f, 315.149f)
                    horizontalLineTo(451.484f)
                    lineTo(436.673f, 244.479f)
                    horizontalLineTo(432.47f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The leftmost bar. Top from 131.68 to 143.157, bottom from 111.72 to 124.5. Its left
            // edge moves 19.96 units left, the largest leftward shift of all the bars.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(131.68f, 244.479f)
                    lineTo(111.72f, 315.149f)
                    horizontalLineTo(124.5f)
                    lineTo(143.157f, 244.479f)
                    horizontalLineTo(131.68f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The rightmost bar, traced from its top-right corner leftward first. Top from 472.779
            // to 487.172, bottom from 491.716 to 507.753. At 14.393 units wide on top it is the
            // widest bar, and its right edge moves 20.581 units right.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(487.172f, 244.479f)
                    horizontalLineTo(472.779f)
                    lineTo(491.716f, 315.149f)
                    horizontalLineTo(507.753f)
                    lineTo(487.172f, 244.479f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 421.475 to 425.6, bottom from 434.549 to 439.155, shifting 13.074 units
            // right.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(421.475f, 244.479f)
                    lineTo(434.549f, 315.149f)
                    horizontalLineTo(439.155f)
                    lineTo(425.6f, 244.479f)
                    horizontalLineTo(421.475f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 349.247 to 354.706, bottom from 354.086 to 360.181. Close to the middle, it
            // moves 4.839 units right.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(349.247f, 244.479f)
                    lineTo(354.086f, 315.149f)
                    horizontalLineTo(360.181f)
                    lineTo(354.706f, 244.479f)
                    horizontalLineTo(349.247f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 321.733 to 332.45, bottom from 323.439 to 335.381, so 10.717 wide at the
            // top and 11.942 at the bottom.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(321.733f, 244.479f)
                    lineTo(323.439f, 315.149f)
                    horizontalLineTo(335.381f)
                    lineTo(332.45f, 244.479f)
                    horizontalLineTo(321.733f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 361.593 to 367.859, bottom from 367.843 to 374.822, moving 6.25 units
            // right.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(361.593f, 244.479f)
                    lineTo(367.843f, 315.149f)
                    horizontalLineTo(374.822f)
                    lineTo(367.859f, 244.479f)
                    horizontalLineTo(361.593f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 339.335 to 342.375, bottom from 343.042 to 346.423, so 3.04 and 3.381 wide.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(339.335f, 244.479f)
                    lineTo(343.042f, 315.149f)
                    horizontalLineTo(346.423f)
                    lineTo(342.375f, 244.479f)
                    horizontalLineTo(339.335f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The second-thinnest bar: 1.644 wide at the top (412.944 to 414.588) and 1.845 at the
            // bottom (425.042 to 426.887).
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(412.944f, 244.479f)
                    lineTo(425.042f, 315.149f)
                    horizontalLineTo(426.887f)
                    lineTo(414.588f, 244.479f)
                    horizontalLineTo(412.944f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // Top from 389.308 to 394.162, bottom from 398.706 to 404.119. It has the same widths,
            // 4.854 and 5.413, as the bar whose top starts at x 289.101, but shifts 9.398 units
            // right instead of 2.017 left.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(389.308f, 244.479f)
                    lineTo(398.706f, 315.149f)
                    horizontalLineTo(404.119f)
                    lineTo(394.162f, 244.479f)
                    horizontalLineTo(389.308f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )

            // The last bar added. Top from 374.729 to 382.421, bottom from 382.483 to 391.044, so
            // 7.692 and 8.561 wide. The builder is finished after this path.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(374.729f, 244.479f)
                    lineTo(382.483f, 315.149f)
                    horizontalLineTo(391.044f)
                    lineTo(382.421f, 244.479f)
                    horizontalLineTo(374.729f)
                    close()
                }.nodes,
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            )
        }.build()

        // cachedIcon is a mutable top-level var, so Kotlin does not smart-cast it to non-null
        // after the assignment above. The !! asserts that the freshly built value is there.
        return cachedIcon!!
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object PayTakeReceiptIcon {
    /**
     * Any ImageVector passed here is returned as is by later reads of getIcPayTakeReceipt, in
     * place of the drawing that getter builds.
     */
    fun setCachedIcon(icon: ImageVector?) {
        // This writes the same top-level var the getter reads, so the change reaches every
        // IconScope at once.
        cachedIcon = icon
    }
}
