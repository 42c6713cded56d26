package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

// Built on first access, then reused.
private var cachedIcon: ImageVector? = null

/**
 * The shopping-cart button: a theme-coloured disc with a white cart on it. Built once and reused;
 * the theme colour is read only on that first build.
 */
val IconScope.OrderShoppingCart: ImageVector
    get() {
        cachedIcon?.let { return it }
        val icon = ImageVector.Builder(
                name = "IcOrderShoppingCart",
                defaultWidth = 60.dp,
                defaultHeight = 60.dp,
                viewportWidth = 60f,
                viewportHeight = 60f
            ).apply {
            path(fill = SolidColor(ThemeColors.colorState)) {
                moveTo(30f, 0f)
                arcTo(30f, 30f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 30f, y1 = 60f)
                arcTo(30f, 30f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 30f, y1 = 0f)
                close()
            }
            // Handle and basket outline.
            path(
                fill = SolidColor(Color(0)),
                stroke = SolidColor(Color.White),
                strokeLineWidth = 3f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                moveTo(15f, 18f)
                lineTo(20f, 18f)
                lineTo(24f, 36f)
                lineTo(42f, 36f)
                lineTo(45f, 23f)
                lineTo(21.5f, 23f)
            }
            // Wheels.
            path(fill = SolidColor(Color.White)) {
                moveTo(25.5f, 40f)
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 25.5f, y1 = 45f)
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 25.5f, y1 = 40f)
                close()
                moveTo(39.5f, 40f)
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 39.5f, y1 = 45f)
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 39.5f, y1 = 40f)
                close()
            }
        }.build()
        cachedIcon = icon
        return icon
    }

/** The theme manager's name for the cache above: null makes the next read build the icon again. */
object OrderShoppingCartIcon {
    fun setCachedIcon(icon: ImageVector?) {
        cachedIcon = icon
    }
}
