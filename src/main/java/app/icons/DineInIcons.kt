/*
 * Builds a 200 by 200 vector icon out of filled and stroked paths and keeps the first result in a
 * file-level cache. The IconScope extension getter returns the cached ImageVector when one is
 * held; otherwise it builds the paths in order, stores the result and returns it.
 * DineInIcons.setIcOrderDineIn writes the same cache, so passing null forces a rebuild on the next
 * read, and passing a vector makes the getter return that vector. Paths paint in the order listed,
 * so each later path covers earlier ones where they overlap.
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
 * Shared between the getter and DineInIcons.setIcOrderDineIn, and nothing else in the file writes
 * it. A non-null value skips all building, including the ThemeColors.colorState reads.
 */
private var cachedIcOrderDineIn: ImageVector? = null

val IconScope.icOrderDineIn: ImageVector
	get() {
        // Copied into a local val because Kotlin cannot smart-cast a mutable top-level var, so the
        // null check and the return see the same value even if the cache changes in between.
        val localIcOrderDineIn = cachedIcOrderDineIn
        if (localIcOrderDineIn != null) {
            return localIcOrderDineIn
        } else {
			// Viewport and default size are both 200, so one path unit is one dp at the default
			// size. Drawn at 24.dp, the same units scale by 0.12, which makes the 12-unit base bar
			// 1.44dp tall.
			return ImageVector.Builder(
				name = "IcOrderDineIn",
				defaultWidth = 200.0.dp,
				defaultHeight = 200.0.dp,
				viewportWidth = 200.0f,
				viewportHeight = 200.0f
            ).apply {
				path(
					fill = SolidColor(Color(0xFF2D2D2D)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Base bar spanning x 34 to 166 and y 164 to 176. Its corner radius of 6
					// equals half its 12-unit height, so each end is a full semicircle and the
					// lineTo calls between the arcs have zero length.
					moveTo(40.0f, 164.0f)
					lineTo(160.0f, 164.0f)
					arcTo(6.0f, 6.0f, 0.0f, false, true, 166.0f, 170.0f)
					lineTo(166.0f, 170.0f)
					arcTo(6.0f, 6.0f, 0.0f, false, true, 160.0f, 176.0f)
					lineTo(40.0f, 176.0f)
					arcTo(6.0f, 6.0f, 0.0f, false, true, 34.0f, 170.0f)
					lineTo(34.0f, 170.0f)
					arcTo(6.0f, 6.0f, 0.0f, false, true, 40.0f, 164.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFFFFFFFF)),
					stroke = SolidColor(Color(0xFF2D2D2D)),
					strokeLineWidth = 2.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Body outline from x 49 to 151, rising to y 83, with top corners of radius 9
					// (151,92 curving to 142,83). Its bottom at 165 lies inside the base bar drawn
					// before it. The 2-unit stroke is centred on the edge, so it reaches 1 unit
					// past each side.
					moveTo(150.0f, 165.0f)
					horizontalLineTo(151.0f)
					verticalLineTo(164.0f)
					verticalLineTo(92.0f)
					curveTo(151.0f, 87.029f, 146.971f, 83.0f, 142.0f, 83.0f)
					horizontalLineTo(58.0f)
					curveTo(53.029f, 83.0f, 49.0f, 87.029f, 49.0f, 92.0f)
					verticalLineTo(164.0f)
					verticalLineTo(165.0f)
					horizontalLineTo(50.0f)
					horizontalLineTo(150.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFF2D2D2D)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Dark panel spanning x 60 to 93 and y 116 to 164, with top corners of radius
					// 2. Its bottom meets the top of the base bar at 164, and the white dot and
					// rectangle at the end of the file are drawn over it.
					moveTo(60.0f, 118.0f)
					curveTo(60.0f, 116.895f, 60.895f, 116.0f, 62.0f, 116.0f)
					horizontalLineTo(91.0f)
					curveTo(92.105f, 116.0f, 93.0f, 116.895f, 93.0f, 118.0f)
					verticalLineTo(164.0f)
					horizontalLineTo(60.0f)
					verticalLineTo(118.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFF2D2D2D)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Dark band spanning x 50 to 150, from y 40 down to 61, with top corners of
					// radius 8. It ends exactly where the white trapezoid below begins.
					moveTo(50.0f, 48.0f)
					curveTo(50.0f, 43.582f, 53.582f, 40.0f, 58.0f, 40.0f)
					horizontalLineTo(142.0f)
					curveTo(146.418f, 40.0f, 150.0f, 43.582f, 150.0f, 48.0f)
					verticalLineTo(61.0f)
					horizontalLineTo(50.0f)
					verticalLineTo(48.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFFFFFFFF)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// White trapezoid that is 100 wide at y 61 and flares 14 units on each side to
					// 128 wide (36 to 164) at y 87. The coloured stripes that follow are painted
					// over it, and the white left between them forms the light stripes.
					moveTo(50.0f, 61.0f)
					horizontalLineTo(150.0f)
					lineTo(164.0f, 87.0f)
					horizontalLineTo(36.0f)
					lineTo(50.0f, 61.0f)
					close()
                }
				// ThemeColors.colorState is read only while the vector is being built. Because the
				// result is cached, all five stripe and scallop paths keep the colour from the
				// first access until cachedIcOrderDineIn is reset to null.
				path(
					fill = SolidColor(ThemeColors.colorState),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Right stripe, with a top edge from 130 to 150 and a bottom edge from 140 to
					// 164. It shares the trapezoid's slanted right side.
					moveTo(130.0f, 61.0f)
					horizontalLineTo(150.0f)
					lineTo(164.0f, 87.0f)
					horizontalLineTo(140.0f)
					lineTo(130.0f, 61.0f)
					close()
                }
				path(
					fill = SolidColor(ThemeColors.colorState),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Mirror of the right stripe about x 100: it spans 70 to 50 at the top and 60
					// to 36 at the bottom.
					moveTo(70.0f, 61.0f)
					horizontalLineTo(50.0f)
					lineTo(36.0f, 87.0f)
					horizontalLineTo(60.0f)
					lineTo(70.0f, 61.0f)
					close()
                }
				path(
					fill = SolidColor(ThemeColors.colorState),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Centre stripe, 20 wide at the top (90 to 110) and 28 wide at the bottom (86
					// to 114).
					moveTo(90.0f, 61.0f)
					horizontalLineTo(110.0f)
					lineTo(114.0f, 87.0f)
					horizontalLineTo(86.0f)
					lineTo(90.0f, 61.0f)
					close()
                }
				path(
					fill = SolidColor(ThemeColors.colorState),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Left scallop hanging from the left stripe's bottom edge, 36 to 60. Its width
					// of 24 gives a radius of 12, and the straight part runs to y 94, so the curve
					// bottoms out at 94 + 12 = 106.
					moveTo(36.0f, 87.0f)
					horizontalLineTo(60.0f)
					verticalLineTo(94.0f)
					curveTo(60.0f, 100.627f, 54.627f, 106.0f, 48.0f, 106.0f)
					curveTo(41.373f, 106.0f, 36.0f, 100.627f, 36.0f, 94.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(ThemeColors.colorState),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Right scallop, the mirror of the left one, under the right stripe's bottom
					// edge from 140 to 164.
					moveTo(164.0f, 87.0f)
					horizontalLineTo(140.0f)
					verticalLineTo(94.0f)
					curveTo(140.0f, 100.627f, 145.373f, 106.0f, 152.0f, 106.0f)
					curveTo(158.627f, 106.0f, 164.0f, 100.627f, 164.0f, 94.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFFF5F5F5)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Light scallop from 60 to 86, with width 26, radius 13 and a straight part to
					// 93, so its bottom is at 93 + 13 = 106. Each scallop shortens its straight
					// part by the amount its radius grows (7 + 12, 6 + 13 and 5 + 14 all equal
					// 19), which keeps every lower edge on y 106.
					moveTo(60.0f, 87.0f)
					horizontalLineTo(86.0f)
					verticalLineTo(93.0f)
					curveTo(86.0f, 100.18f, 80.18f, 106.0f, 73.0f, 106.0f)
					curveTo(65.82f, 106.0f, 60.0f, 100.18f, 60.0f, 93.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFFF5F5F5)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Light scallop from 114 to 140, the mirror of the one from 60 to 86. The
					// light scallops fill the gaps between the coloured ones.
					moveTo(140.0f, 87.0f)
					horizontalLineTo(114.0f)
					verticalLineTo(93.0f)
					curveTo(114.0f, 100.18f, 119.82f, 106.0f, 127.0f, 106.0f)
					curveTo(134.18f, 106.0f, 140.0f, 100.18f, 140.0f, 93.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(ThemeColors.colorState),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Centre scallop from 86 to 114, with radius 14 and a straight part to 92. Its
					// bottom is again at 106, and it sits under the centre stripe's bottom edge.
					moveTo(86.0f, 87.0f)
					horizontalLineTo(114.0f)
					verticalLineTo(92.0f)
					curveTo(114.0f, 99.732f, 107.732f, 106.0f, 100.0f, 106.0f)
					curveTo(92.268f, 106.0f, 86.0f, 99.732f, 86.0f, 92.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFF000000)),
					fillAlpha = 0.050000001f,
					stroke = null,
					strokeAlpha = 0.050000001f,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// This and the next four paths are 5 percent black copies of the five scallop
					// outlines, drawn after them to darken each scallop slightly. Any change to a
					// scallop's coordinates must be made in both places. strokeAlpha has no effect
					// because stroke is null.
					moveTo(36.0f, 87.0f)
					horizontalLineTo(60.0f)
					verticalLineTo(94.0f)
					curveTo(60.0f, 100.627f, 54.627f, 106.0f, 48.0f, 106.0f)
					curveTo(41.373f, 106.0f, 36.0f, 100.627f, 36.0f, 94.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFF000000)),
					fillAlpha = 0.050000001f,
					stroke = null,
					strokeAlpha = 0.050000001f,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					moveTo(164.0f, 87.0f)
					horizontalLineTo(140.0f)
					verticalLineTo(94.0f)
					curveTo(140.0f, 100.627f, 145.373f, 106.0f, 152.0f, 106.0f)
					curveTo(158.627f, 106.0f, 164.0f, 100.627f, 164.0f, 94.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFF000000)),
					fillAlpha = 0.050000001f,
					stroke = null,
					strokeAlpha = 0.050000001f,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					moveTo(60.0f, 87.0f)
					horizontalLineTo(86.0f)
					verticalLineTo(93.0f)
					curveTo(86.0f, 100.18f, 80.18f, 106.0f, 73.0f, 106.0f)
					curveTo(65.82f, 106.0f, 60.0f, 100.18f, 60.0f, 93.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFF000000)),
					fillAlpha = 0.050000001f,
					stroke = null,
					strokeAlpha = 0.050000001f,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					moveTo(140.0f, 87.0f)
					horizontalLineTo(114.0f)
					verticalLineTo(93.0f)
					curveTo(114.0f, 100.18f, 119.82f, 106.0f, 127.0f, 106.0f)
					curveTo(134.18f, 106.0f, 140.0f, 100.18f, 140.0f, 93.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFF000000)),
					fillAlpha = 0.050000001f,
					stroke = null,
					strokeAlpha = 0.050000001f,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Last of the shading copies, matching the centre scallop from 86 to 114.
					moveTo(86.0f, 87.0f)
					horizontalLineTo(114.0f)
					verticalLineTo(92.0f)
					curveTo(114.0f, 99.732f, 107.732f, 106.0f, 100.0f, 106.0f)
					curveTo(92.268f, 106.0f, 86.0f, 99.732f, 86.0f, 92.0f)
					verticalLineTo(87.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0x00000000)),
					stroke = SolidColor(Color(0xFF000000)),
					strokeLineWidth = 1.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Round,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Outline of the trapezoid and scallops, drawn with a transparent fill and a
					// 1-unit black stroke. Its coordinates sit 0.5 outside the filled edges (35.5
					// against 36, 106.5 against 106, 60.5 against 61). The centred stroke
					// therefore lies wholly outside the fill and touches its edge without covering
					// it.
					moveTo(50.0f, 60.5f)
					curveTo(49.816f, 60.5f, 49.647f, 60.601f, 49.56f, 60.763f)
					lineTo(35.56f, 86.763f)
					curveTo(35.521f, 86.836f, 35.5f, 86.917f, 35.5f, 87.0f)
					verticalLineTo(94.0f)
					curveTo(35.5f, 100.904f, 41.096f, 106.5f, 48.0f, 106.5f)
					// Points such as 60.107,97.015 are the cusps where neighbouring scallops meet.
					// The outline rises to each cusp between pairs of lows at 106.5.
					curveTo(53.666f, 106.5f, 58.679f, 102.757f, 60.107f, 97.015f)
					curveTo(61.817f, 102.51f, 66.942f, 106.5f, 73.0f, 106.5f)
					curveTo(79.153f, 106.5f, 84.608f, 102.364f, 86.109f, 96.172f)
					curveTo(87.901f, 102.147f, 93.442f, 106.5f, 100.0f, 106.5f)
					curveTo(106.304f, 106.5f, 112.055f, 102.292f, 113.892f, 96.179f)
					curveTo(115.396f, 102.342f, 120.855f, 106.5f, 127.0f, 106.5f)
					curveTo(132.991f, 106.5f, 138.181f, 102.453f, 139.9f, 97.102f)
					curveTo(141.353f, 102.723f, 146.382f, 106.5f, 152.0f, 106.5f)
					curveTo(158.904f, 106.5f, 164.5f, 100.904f, 164.5f, 94.0f)
					verticalLineTo(87.0f)
					curveTo(164.5f, 86.917f, 164.479f, 86.836f, 164.44f, 86.763f)
					lineTo(150.44f, 60.763f)
					curveTo(150.353f, 60.601f, 150.184f, 60.5f, 150.0f, 60.5f)
					horizontalLineTo(50.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0xFFFFFFFF)),
					stroke = SolidColor(Color(0xFF2D2D2D)),
					strokeLineWidth = 2.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// White card spanning x 103 to 142 and y 116 to 144, with corner radius 2 and
					// a 2-unit dark stroke. The two line paths after it are drawn on top of it.
					moveTo(105.0f, 116.0f)
					lineTo(140.0f, 116.0f)
					arcTo(2.0f, 2.0f, 0.0f, false, true, 142.0f, 118.0f)
					lineTo(142.0f, 142.0f)
					arcTo(2.0f, 2.0f, 0.0f, false, true, 140.0f, 144.0f)
					lineTo(105.0f, 144.0f)
					arcTo(2.0f, 2.0f, 0.0f, false, true, 103.0f, 142.0f)
					lineTo(103.0f, 118.0f)
					arcTo(2.0f, 2.0f, 0.0f, false, true, 105.0f, 116.0f)
					close()
                }
				path(
					fill = SolidColor(Color(0x00000000)),
					stroke = SolidColor(Color(0xFF000000)),
					strokeLineWidth = 2.0f,
					strokeLineCap = StrokeCap.Round,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Open, stroke-only path with no close(), so only the segment is drawn. Its
					// round caps extend half the 2-unit width past each end, and it runs at 45
					// degrees, 11 units across and 11 down.
					moveTo(119.0f, 121.0f)
					lineTo(108.0f, 132.0f)
                }
				path(
					fill = SolidColor(Color(0x00000000)),
					stroke = SolidColor(Color(0xFF000000)),
					strokeLineWidth = 2.0f,
					strokeLineCap = StrokeCap.Round,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// Shorter parallel line, 6 units across and 6 down, also at 45 degrees.
					moveTo(121.0f, 127.0f)
					lineTo(115.0f, 133.0f)
                }
				path(
					fill = SolidColor(Color(0xFFFFFFFF)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// White dot of radius 2.5 centred on 86.5,144.5. The relative move shifts the
					// start to 84,144.5, and two half-circle arcs of 5 units reach the far side
					// and come back, because one arc from a point to itself would draw nothing.
					moveTo(86.5f, 144.5f)
					moveToRelative(-2.5f, 0.0f)
					arcToRelative(2.5f, 2.5f, 0.0f, true, true, 5.0f, 0.0f)
					arcToRelative(2.5f, 2.5f, 0.0f, true, true, -5.0f, 0.0f)
                }
				path(
					fill = SolidColor(Color(0xFFFFFFFF)),
					stroke = null,
					strokeLineWidth = 0.0f,
					strokeLineCap = StrokeCap.Butt,
					strokeLineJoin = StrokeJoin.Miter,
					strokeLineMiter = 4.0f,
					pathFillType = PathFillType.NonZero
                ) {
					// White rectangle, 25 by 16, placed at 64,120. It is inset 4 units from the
					// dark panel's left, right and top edges (60, 93 and 116).
					moveTo(64.0f, 120.0f)
					horizontalLineToRelative(25.0f)
					verticalLineToRelative(16.0f)
					horizontalLineToRelative(-25.0f)
					close()
                }
            }.build().also {
                // Stored before being returned, so later reads skip the build until
                // setIcOrderDineIn replaces or clears the cache.
                cachedIcOrderDineIn = it
            }
        }
	}

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object DineInIcons {
    /**
     * Null clears the cache. A non-null icon is returned as-is by the getter on later reads, with
     * no check that it matches the paths above.
     */
    fun setIcOrderDineIn(icon: ImageVector?) {
        cachedIcOrderDineIn = icon
    }
}
