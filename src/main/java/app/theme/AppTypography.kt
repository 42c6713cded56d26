/*
 * Fixed text styles from the 20sp caption up to the 64sp display; each is its own TextStyle value
 * that the screens read directly.
 */
package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles of the kiosk screens. Callers set the colour themselves (`.copy(color = ...)`), so
 * the styles hold size and weight only.
 */
object AppTypography {
    val display = TextStyle(fontSize = 64.sp, fontWeight = FontWeight.Bold)
    val headline = TextStyle(fontSize = 36.sp, fontWeight = FontWeight.Bold)
    val title = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.SemiBold)
    val subtitle = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Medium)
    val bodyLarge = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Normal)
    val body = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Normal)
    val label = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Medium)
    val caption = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal)
    /**
     * Same size and weight as subtitle, 28sp Medium, but a separate value, so either can change
     * alone.
     */
    val button = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Medium)
    val price = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
    /**
     * At 48sp this sits between headline and display and is larger than the 28sp price style.
     */
    val amount = TextStyle(fontSize = 48.sp, fontWeight = FontWeight.Bold)
    val keyboardKey = TextStyle(fontSize = 40.sp, fontWeight = FontWeight.Medium)
}
