package ui.clickeffect

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.ripple
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import app.theme.ThemeColors

/** A click that shows nothing while pressed: no ripple, no highlight. */
fun Modifier.clickableNoIndication(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}

/**
 * A click with visible feedback. The area is filled with [backgroundColor] (in [shape]) and with
 * [pressedColor] while a finger is down; a ripple in [rippleColor] runs over it, none when that
 * colour is transparent. [onPressedChange] hears each change of the pressed state (true on touch
 * down, false on release or cancel); [onClick] runs on a completed tap while [enabled].
 */
fun Modifier.clickWithEffect(
    enabled: Boolean = true,
    backgroundColor: Color = Color.Transparent,
    pressedColor: Color = ThemeColors.colorU,
    rippleColor: Color = Color.Transparent,
    shape: Shape = RectangleShape,
    onPressedChange: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val pressedListener by rememberUpdatedState(onPressedChange)
    LaunchedEffect(pressed) { pressedListener?.invoke(pressed) }
    background(if (pressed && enabled) pressedColor else backgroundColor, shape)
        .clickable(
            interactionSource = interactionSource,
            indication = if (rippleColor == Color.Transparent) null else ripple(color = rippleColor),
            enabled = enabled,
            onClick = onClick
        )
}
