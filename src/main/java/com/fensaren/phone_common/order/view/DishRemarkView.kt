/*
 * Draws one fixed-height row holding a dish remark and an optional edit icon. The remark area
 * takes all width left over after the icon, so the icon stays at the row's end whether or not a
 * remark is shown.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

@Composable
fun DishRemarkView(
    paddingValues: PaddingValues? = null,
    remark: String = "",
    onClick: (() -> Unit)? = null
) {
    // A null paddingValues skips the padding modifier entirely; when given, padding comes first,
    // so the 30 dp height applies inside it and vertical padding adds to the row's total height.
    Row(
        modifier = (if (paddingValues == null) Modifier else Modifier.padding(paddingValues))
            .fillMaxWidth().height(30.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty remark still reserves the weighted space with a Spacer, which keeps the edit
        // icon pinned at the end instead of sliding left.
        if (remark.isEmpty()) {
            Spacer(
                modifier = Modifier.weight(1f).fillMaxHeight()
            )
        } else {
            // Clip comes before background so the fill takes the medium shape; padding comes last
            // so it insets the text without shrinking the colored area.
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight()
                    .clip(AppShapes.medium)
                    .background(color = ThemeColors.colorR)
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Ellipsis overflow marks remarks too long for the box instead of letting the text
                // run past it.
                Text(
                    text = remark,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.body.copy(color = ThemeColors.colorC)
                )
            }
        }
        // Passing a null callback leaves the icon out entirely, so editing is hidden rather than
        // shown as a dead button.
        if (onClick != null) {
            Image(
                painter = painterResource(R.drawable.ic_remark_edit),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication(onClick = { onClick() })
            )
        }
    }
}
