package app.checkout.tip

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_checkout.R

/**
 * Only the top-end corner is clipped round (12dp), so the triangle's outer corner is rounded while
 * its diagonal stays sharp.
 */
@Composable
fun TipSelectedCornerView(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(68.dp)
            .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 12.dp, bottomEnd = 0.dp, bottomStart = 0.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Same 68dp as the Box, so the triangle fills the whole clipped area.
        Canvas(modifier = Modifier.size(68.dp)) {
            // Triangle covering the top-right half of the corner
            val path = Path().apply {
                // Top-left, top-right, bottom-right: the diagonal runs from (0,0) to (w,h),
                // leaving the bottom-left half transparent.
                moveTo(0f, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width, size.height)
                close()
            }
            drawPath(
                path = path,
                color = ThemeColors.colorState
            )
        }

        // The 8dp top and 12dp end padding keep the mark inside the coloured half.
        Text(
            text = "✓",
            style = AppTypography.caption.copy(color = Color.White),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = 8.dp,
                    start = 0.dp,
                    end = 12.dp
                ),
            textAlign = TextAlign.Center
        )

    }
}

@Composable
fun TitleBarView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(stringResource(R.string.title_payment), style = AppTypography.title)

        // BottomStart overrides the Box's centre alignment, so the divider sits on the bottom
        // edge.
        Divider(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .background(ThemeColors.colorR)
        )
    }
}
