package app.checkout.tip

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickWithEffect

// Custom tip keyboard key: a bordered, clickable box that shows its text in a scaled style
// and changes its colours while pressed, with its own highlight when the text is all digits.
@Composable
fun CustomTipKeyboardKey(
    modifier: Modifier = Modifier,
    scale: Float,
    text: String,
    backgroundColor: Color = Color.White,
    textColor: Color = ThemeColors.colorC,
    onClick: () -> Unit
) {
    // Press state belongs to this key alone and changes only through the onPressedChange callback
    // passed to clickWithEffect.
    val pressedState = remember { mutableStateOf(false) }
    val pressed = pressedState.value
    val isNumber = text.all { it.isDigit() }
    val bgColor = when {
        pressed && isNumber -> ThemeColors.colorState // seleccionado
        pressed -> backgroundColor.copy(alpha = 0.9f)
        else -> backgroundColor
    }
    val txtColor = if (pressed && isNumber) Color.White else textColor

    // Every size scales by the same factor. With scale 0.5 the corners are 12dp, the height 56dp
    // and the border 1dp.
    val shape = RoundedCornerShape(24.dp * scale)

    // Remembering the lambda keeps one callback instance across recompositions, and it always
    // writes to the same remembered state.
    val onPressedChange = remember { { isPressed: Boolean -> pressedState.value = isPressed } }

    // The click effect's own colours are transparent because bgColor and the border already show
    // the pressed state.
    Box(
        modifier = modifier
            .height(112.dp * scale)
            .clip(shape)
            .background(bgColor, shape)
            .border(
                width = 2.dp * scale,
                color = when {
                    pressed && isNumber -> ThemeColors.colorState // borde cuando se selecciona número
                    // The outline shows only on white keys. Other keys get a border in their own
                    // fill colour, so it blends in, even in the 0.9-alpha pressed shade.
                    backgroundColor == Color.White -> ThemeColors.colorP
                    else -> bgColor
                },
                shape = shape
            )
            .clickWithEffect(
                pressedColor = Color.Transparent,
                rippleColor = Color.Transparent,
                onPressedChange = onPressedChange,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = AppTypography.keyboardKey.copy(fontSize = AppTypography.keyboardKey.fontSize * scale, color = txtColor),
            textAlign = TextAlign.Center
        )
    }
}
