/*
 * Lays out the tip dialog inside a BoxWithConstraints by turning the available space into a width
 * scale and a content scale. It then draws a white rounded surface holding CustomTipContent and
 * puts a grey close button over its top-end corner. The one scale value also shrinks the corner
 * radii, the close-button size and the text size, so they all stay in proportion. onSelect is
 * passed to CustomTipContent as its confirm callback, tipState is shared with it, and onClick
 * fires from the close button.
 */
package app.checkout.tip

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.theme.AppTypography

import ui.clickeffect.clickWithEffect

/**
 * Content of the BoxWithConstraints that hosts the tip dialog: sizes the dialog from the available
 * space, scaling it down from the base design size.
 */
@Composable
fun BoxWithConstraintsScope.CustomTipDialogContent(
    onClick: () -> Unit,
    onSelect: (Long) -> Unit,
    tipState: MutableState<Long>
) {
    val maxWidth = this.maxWidth
    val maxHeight = this.maxHeight

    // 可用空间减去 32dp 边距
    val targetWidth = (maxWidth - 32.dp).coerceAtMost(MAX_DIALOG_WIDTH)
    val targetHeight = (maxHeight - 32.dp).coerceAtMost(MAX_DIALOG_HEIGHT)

    // 缩放比例 = 实际目标尺寸 / 设计稿基础尺寸
    val widthScale = (targetWidth / BASE_DIALOG_WIDTH).coerceAtMost(1f)
    // Example: at maxWidth 600dp, targetWidth is 568dp and widthScale is about 0.714. At maxHeight
    // 1000dp, targetHeight is capped at 850dp and heightScale is 1.
    val heightScale = (targetHeight / BASE_DIALOG_HEIGHT).coerceAtMost(1f)

    // 内容缩放比例：宽度比例至少取 0.6，且不超过高度比例
    val scale = minOf(
        maxOf(widthScale, 0.6f),
        minOf(heightScale, 1f)
    )

    // 宽度按宽度比例缩放，高度按内容缩放比例缩放
    val dialogWidth = BASE_DIALOG_WIDTH * widthScale
    // With those numbers, scale = min(max(0.714, 0.6), 1) = 0.714, so the dialog is 568dp by about
    // 607dp and keeps the design's proportions. If widthScale drops below 0.6, the height still
    // uses 0.6 (when heightScale allows it), so the dialog becomes taller relative to its width.
    val dialogHeight = BASE_DIALOG_HEIGHT * scale

    Box(
        modifier = Modifier
            .size(width = dialogWidth, height = dialogHeight),
        contentAlignment = Alignment.Center
    ) {
        // 主白色弹窗背景 - 填满整个容器
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape((DIALOG_CORNER_RADIUS.value * scale).dp)),
            color = Color.White
        ) {
            CustomTipContent(
                scale = scale,
                onTipConfirmed = onSelect,
                tipState = tipState
            )
        }

        // 关闭按钮
        val (isPressed, setPressed) = remember { mutableStateOf(false) }
        // The top-end corner uses the dialog's scaled radius so the button sits flush in the
        // corner. The press state reported by clickWithEffect picks the 0.9-alpha background, and
        // the transparent pressed and ripple colours leave that tint as the only visible feedback.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size((CLOSE_BUTTON_SIZE.value * scale).dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = (DIALOG_CORNER_RADIUS.value * scale).dp,
                        bottomEnd = 0.dp,
                        bottomStart = (16f * scale).dp
                    )
                )
                .background(
                    if (isPressed) CloseButtonColor.copy(alpha = 0.9f) else CloseButtonColor
                )
                .clickWithEffect(
                    pressedColor = Color.Transparent,
                    rippleColor = Color.Transparent,
                    onPressedChange = setPressed,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // The title font size is multiplied by scale so the glyph shrinks together with the
            // button.
            Text(
                text = "×",
                style = AppTypography.title.copy(
                    color = Color.White,
                    fontSize = AppTypography.title.fontSize * scale
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}

// 基础尺寸常量
private val BASE_DIALOG_WIDTH = 796.dp
private val BASE_DIALOG_HEIGHT = 850.dp
private val DIALOG_CORNER_RADIUS = 24.dp
/**
 * The maximum sizes equal the base sizes, so the targets never exceed the design size and both
 * scales stay at or below 1.
 */
private val CLOSE_BUTTON_SIZE = 76.dp

// 自适应尺寸限制
private val MAX_DIALOG_WIDTH = 796.dp
private val MAX_DIALOG_HEIGHT = 850.dp

// 颜色定义
private val CloseButtonColor = Color(0xFFB8B8B8)
