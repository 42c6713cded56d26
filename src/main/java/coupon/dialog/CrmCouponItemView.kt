/*
 * Draws a ticket-shaped coupon card. A Canvas paints a white outline with rounded corners and two
 * semicircular notches, plus a dashed vertical line between the notches. A Row on top of it holds
 * the coupon details on the left and the discount value, with an optional redeem pill, in a
 * fixed-width column on the right. The outline comes from createTicketPath through ticketPath. The
 * notch position is taken from the same width parameter that sizes the right column, counted from
 * the card's right edge. The Box sets the card's height, and the Canvas and Row both fill it.
 */
package coupon.dialog

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_order.R
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.clickableNoIndication

@Composable
fun CrmCouponItemView(
    outerPadding: PaddingValues? = null,
    padding: PaddingValues,
    height: Dp = 84.dp,
    width: Dp = 119.dp,
    titleStyle: TextStyle = AppTypography.title.copy(
        color = ThemeColors.colorC
    ),
    valueStyle: TextStyle = AppTypography.amount.copy(
        color = ThemeColors.colorC
    ),
    showDivider: Boolean = false,
    title: String,
    minSpend: Long? = null,
    maxDeduct: Long? = null,
    discountType: String,
    fixedAmount: Long? = null,
    percent: Double? = null,
    note: String? = null,
    deliveryType: String? = null,
    redeemLabel: String? = null,
    onRedeem: (() -> Unit)? = null
) {
    // This single value is the corner radius of the ticket outline, the gap above the caption
    // column and the horizontal padding inside the redeem pill.
    val inset = 8.dp
    // heightIn gives the card a floor of height, and IntrinsicSize.Min lets it grow to the Row's
    // content height. The Canvas uses fillMaxSize, so the outline always covers whatever height
    // the text needs.
    Box(
        modifier = Modifier
            .then(outerPadding?.let { Modifier.padding(it) } ?: Modifier)
            .fillMaxWidth()
            .heightIn(min = height)
            .height(IntrinsicSize.Min)
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val remainHeight = size.height
            // The notch and dash position is width from the canvas's right edge. For example, a
            // 360dp card with the default 119dp width puts it at 241dp.
            val x = size.width - width.toPx()
            val insetPx = inset.toPx()
            // The corners use the 8dp inset as their radius and each notch is a 6dp-radius
            // semicircle, converted to pixels for the current density.
            val path = ticketPath(
                insetPx,
                6.dp.toPx(),
                x,
                size
            )
            drawPath(path = path, color = Color.White)

            // The dashes are 4dp on and 2dp off. They start 8dp from the top and stop 8dp from the
            // bottom, so they stay clear of the 6dp notches cut into those edges.
            drawLine(
                color = ThemeColors.colorP,
                start = Offset(x, 8.dp.toPx()),
                end = Offset(x, remainHeight - 8.dp.toPx()),
                strokeWidth = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    intervals = floatArrayOf(4.dp.toPx(), 2.dp.toPx()),
                    phase = 0f
                )
            )
            // The optional border re-strokes the same path. Stroke() with default arguments draws
            // a hairline, so the border follows the corners and notches exactly.
            if (showDivider) {
                drawPath(
                    path = path,
                    color = Color(0xFFD8D8D8),
                    style = Stroke()
                )
            }
        }
        // The padding applies to both columns together. The left column takes the weight, so it
        // gets whatever width remains after the right column's fixed width.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = title, style = titleStyle)
                Column(
                    modifier = Modifier.padding(top = inset),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // "immediate" and "next_day" pick a string resource. Any other non-null value
                    // still emits an empty Text, which keeps its place and its 4dp spacing in the
                    // column.
                    if (deliveryType != null) {
                        val isImmediately = when (deliveryType) {
                            "immediate" -> true
                            "next_day" -> false
                            else -> null
                        }
                        Text(
                            text = if (isImmediately == true) stringResource(R.string.crm_vip_instantly) else
                                if (isImmediately == false) stringResource(R.string.crm_vip_second_day) else "",
                            style = AppTypography.caption.copy(
                                color = ThemeColors.colorD
                            )
                        )
                    }

                    // A "fixed" coupon shows its minimum spend and a "percent" coupon shows its
                    // maximum deduction. A missing amount is formatted as 0, and any other type
                    // yields an empty line.
                    Text(
                        text = when(discountType) {
                            "fixed" -> stringResource(R.string.crm_vip_min_spend) + " " + PriceFormatter.formatWithSymbol(minSpend ?: 0)
                            "percent" -> stringResource(R.string.crm_vip_max_deduct) + " " + PriceFormatter.formatWithSymbol(maxDeduct ?: 0)
                            else -> ""
                        },
                        style = AppTypography.caption.copy(
                            color = ThemeColors.colorD
                        )
                    )

                    if (note != null) {
                        Text(
                            text = note,
                            style = AppTypography.caption.copy(
                                color = ThemeColors.colorD
                            )
                        )
                    }
                }
            }
            Column(
                modifier = Modifier
                    .width(width)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A fixed amount is shown with the currency symbol. A percent is formatted with
                // zero decimals and inserted into the discount string resource. A missing value or
                // an unknown type shows nothing.
                Text(
                    text = when(discountType) {
                        "fixed" -> fixedAmount?.let { PriceFormatter.formatWithSymbol(it) } ?: ""
                        "percent" -> percent?.let { stringResource(R.string.crm_vip_discount_off, PriceFormatter.formatLocale(it, 0)) } ?: ""
                        else -> ""
                    }, style = valueStyle)
                // The pill is shown only when a handler is given. The top padding comes before
                // clip and background, so the 12dp gap stays outside the rounded fill. The label
                // falls back to the default redeem string when redeemLabel is null.
                if (onRedeem != null) {
                    Text(
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .clip(RoundedCornerShape(15.dp))
                            .background(ThemeColors.colorState)
                            .widthIn(min = 63.dp)
                            .padding(horizontal = inset, vertical = 4.dp)
                            .clickableNoIndication(onClick = onRedeem),
                        text = redeemLabel ?: stringResource(R.string.crm_vip_redeem),
                        style = AppTypography.caption.copy(
                            color = Color.White
                        ),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Forwards its arguments unchanged to createTicketPath.
 */
fun ticketPath(radius: Float, dotRadius: Float, dotX: Float, size: Size): Path {
    return createTicketPath(radius, dotRadius, dotX, size)
}

/**
 * Traces the outline clockwise from the top-left corner. Each corner arc lies in a box two radii
 * square. Every arcTo has forceMoveTo false, so a straight segment joins it to the previous point.
 * Both notches are semicircles centred on the top and bottom edges at dotX, and they sweep -180
 * degrees so they bend into the card. For example, with dotRadius 6 and dotX 241, the top edge
 * runs to x 235, dips to y 6 at x 241 and returns to y 0 at x 247.
 */
fun createTicketPath(
    radius: Float,
    dotRadius: Float,
    dotX: Float,
    size: Size
): Path {
    val path = Path()
    path.reset()
    // Top left corner
    path.arcTo(
        rect = Rect(0f, 0f, radius * 2, radius * 2),
        startAngleDegrees = 180f,
        sweepAngleDegrees = 90f,
        forceMoveTo = false
    )

    // Top side
    path.lineTo(dotX - dotRadius, 0f)

    // Dot notch
    path.arcTo(
        rect = Rect(dotX - dotRadius, -dotRadius, dotX + dotRadius, dotRadius),
        startAngleDegrees = 180f,
        sweepAngleDegrees = -180f,
        forceMoveTo = false
    )

    // From the far side of the top notch, the path runs straight to the start of the top-right
    // corner.
    path.lineTo(size.width - radius, 0f)

    // Top right corner
    path.arcTo(
        rect = Rect(size.width - radius * 2, 0f, size.width, radius * 2),
        startAngleDegrees = 270f,
        sweepAngleDegrees = 90f,
        forceMoveTo = false
    )

    // Right side
    path.lineTo(size.width, size.height - radius)

    // Bottom right corner
    path.arcTo(
        rect = Rect(
            size.width - radius * 2,
            size.height - radius * 2,
            size.width,
            size.height
        ),
        startAngleDegrees = 0f,
        sweepAngleDegrees = 90f,
        forceMoveTo = false
    )

    // Bottom side
    path.lineTo(dotX + dotRadius, size.height)

    // Bottom dot notch
    path.arcTo(
        rect = Rect(
            dotX - dotRadius,
            size.height - dotRadius,
            dotX + dotRadius,
            size.height + dotRadius
        ),
        startAngleDegrees = 0f,
        sweepAngleDegrees = -180f,
        forceMoveTo = false
    )

    // From the bottom notch's left end, the path runs to where the bottom-left corner arc begins.
    path.lineTo(radius, size.height)

    // Bottom left corner
    path.arcTo(
        rect = Rect(0f, size.height - radius * 2, radius * 2, size.height),
        startAngleDegrees = 90f,
        sweepAngleDegrees = 90f,
        forceMoveTo = false
    )

    // Left side
    path.lineTo(0f, radius)

    // The left side already returns to the first arc's start point, so close adds no visible
    // segment. It marks the contour as closed so the stroked border joins cleanly there.
    path.close()
    
    return path
}
