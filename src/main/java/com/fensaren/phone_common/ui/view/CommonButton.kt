/*
 * Draws theme-styled Compose buttons whose height, minimum width, padding and text style come from
 * the ButtonSize lookups at the bottom of the file. Each button builds one modifier chain: fixed
 * height, minimum width, clip to the shape, then an outline border for OutlineAccent or a filled
 * background otherwise, then the click effect, then horizontal padding. AddToCartButton lays the
 * label and formatted price out in a row, while CommonButton stacks the label above extra content
 * in a column. The lowercase wrapper folds its alias parameters down to one value each and passes
 * them to CommonButton.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.clickWithEffect

/**
 * Unlike CommonButton, this uses a fixed 40.dp horizontal padding instead of buttonPadding(size).
 * A disabled outline border switches to colorShadeA, while the text still uses colorState at 0.3
 * alpha.
 */
@Composable
fun AddToCartButton(
    modifier: Modifier = Modifier,
    text: String = "",
    style: ButtonStyle = ButtonStyle.Primary,
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    backgroundColor: Color = ThemeColors.colorState,
    shape: RoundedCornerShape = AppShapes.button,
    price: Long = 0L,
    content: @Composable () -> Unit = {},
    onClick: () -> Unit = {}
) {
    val height = buttonHeight(size)
    val minWidth = buttonWidth(size)

    // Clipping comes before the background, so the fill is cut to the rounded shape. Padding comes
    // last, so it only insets the children and leaves the height and minimum width set above
    // unchanged.
    val baseModifier = modifier
        .height(height)
        .widthIn(min = minWidth)
        .clip(shape)
        .run {
            // When disabled, the filled styles keep their colour and only drop to 0.8 alpha. The
            // text stays white, so the disabled state shows only through the fill.
            when (style) {
                ButtonStyle.OutlineAccent -> border(
                    width = 1.dp,
                    color = if (enabled) ThemeColors.colorState else ThemeColors.colorShadeA,
                    shape = shape
                )

                else -> background(
                    color = if (enabled) backgroundColor else backgroundColor.copy(alpha = 0.8f)
                )
            }
        }
        .clickWithEffect(pressedColor = ThemeColors.colorU, onClick = onClick)
        .padding(horizontal = 40.dp)

    // SpaceBetween pins the label to the start and the price to the end, with any extra content
    // placed after the price.
    Row(
        modifier = baseModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = text,
            style = buttonTextStyle(size, style, enabled),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text(
            text = PriceFormatter.formatWithSymbol(price),
            style = buttonTextStyle(size, style, enabled),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // With three children, SpaceBetween puts the price in the middle and the content at the
        // end edge.
        content()
    }
}

@Composable
fun CommonButton(
    modifier: Modifier = Modifier,
    text: String = "",
    style: ButtonStyle = ButtonStyle.Primary,
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    backgroundColor: Color = ThemeColors.colorState,
    shape: RoundedCornerShape = AppShapes.button,
    content: @Composable () -> Unit = {},
    onClick: () -> Unit = {}
) {
    val height = buttonHeight(size)
    val minWidth = buttonWidth(size)

    val baseModifier = modifier
        .height(height)
        .widthIn(min = minWidth)
        .clip(shape)
        .run {
            when (style) {
                // A disabled outline uses colorState at 0.3 alpha, the same colour buttonTextStyle
                // gives disabled OutlineAccent text.
                ButtonStyle.OutlineAccent -> border(
                    width = 1.dp,
                    color = if (enabled) ThemeColors.colorState else ThemeColors.colorState.copy(
                        alpha = 0.3f
                    ),
                    shape = shape
                )

                else -> background(
                    color = if (enabled) backgroundColor else backgroundColor.copy(alpha = 0.8f)
                )
            }
        }
        .clickWithEffect(pressedColor = ThemeColors.colorU, onClick = onClick)
        .padding(horizontal = buttonPadding(size))

    // spacedBy(2.dp, CenterVertically) keeps a 2dp gap between the label and the content and
    // centres the pair in the fixed height.
    Column(
        modifier = baseModifier,
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            style = buttonTextStyle(size, style, enabled),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        content()
    }
}

/**
 * For example, Medium gives 100.dp and Dialog gives 44.dp. Any ButtonSize not listed falls through
 * to 24.dp.
 */
fun buttonHeight(size: ButtonSize): Dp = when (size) {
    ButtonSize.Large -> 48.dp
    ButtonSize.Dialog -> 44.dp
    ButtonSize.Medium -> 100.dp
    ButtonSize.ExtraLarge -> 60.dp
    else -> 24.dp
}

/**
 * This is only a minimum for widthIn, so a longer label can make the button wider. A Medium button
 * starts at 320.dp and any unlisted size at 56.dp.
 */
fun buttonWidth(size: ButtonSize): Dp = when (size) {
    ButtonSize.Large, ButtonSize.Dialog, ButtonSize.ExtraLarge -> 140.dp
    ButtonSize.Medium -> 320.dp
    else -> 56.dp
}

// Horizontal padding for each button size
fun buttonPadding(size: ButtonSize): Dp = when (size) {
    // Large and Dialog get 20.dp of padding on each side. Medium and ExtraLarge get 16.dp.
    ButtonSize.Large, ButtonSize.Dialog -> 20.dp
    ButtonSize.Medium, ButtonSize.ExtraLarge -> 16.dp
    else -> 12.dp
}

// Text style based on button size and style
fun buttonTextStyle(size: ButtonSize, style: ButtonStyle, enabled: Boolean): TextStyle {
    // Only the size picks the typography, for example Large and Dialog share bodyLarge and any
    // unlisted size gets caption.
    val baseStyle = when (size) {
        ButtonSize.Large, ButtonSize.Dialog -> AppTypography.bodyLarge
        ButtonSize.Medium -> AppTypography.body
        ButtonSize.ExtraLarge -> AppTypography.title
        else -> AppTypography.caption
    }

    // The style only sets the text colour. OutlineAccent text uses colorState, faded to 0.3 alpha
    // when disabled, and every other style gets white text whether enabled or not.
    return when (style) {
        ButtonStyle.OutlineAccent ->
            baseStyle.copy(
                color = if (enabled) ThemeColors.colorState
                else ThemeColors.colorState.copy(alpha = 0.3f)
            )

        else ->
            baseStyle.copy(
                color = Color.White
            )
    }
}

/**
 * The call form most screens use for [CommonButton]: the label comes as text or title, the size as
 * size, buttonSize or height, the fill as color, backgroundColor or containerColor.
 */
@Composable
fun commonButton(
    modifier: Modifier = Modifier,
    text: String = "",
    title: String = text,
    style: ButtonStyle = ButtonStyle.Primary,
    size: ButtonSize = ButtonSize.Medium,
    buttonSize: ButtonSize = size,
    height: ButtonSize = buttonSize,
    enabled: Boolean = true,
    color: Color = ThemeColors.colorState,
    backgroundColor: Color = color,
    containerColor: Color = backgroundColor,
    shape: RoundedCornerShape = AppShapes.button,
    content: @Composable () -> Unit = {},
    onClick: () -> Unit = {}
) = CommonButton(modifier, title, style, height, enabled, containerColor, shape, content, onClick)
