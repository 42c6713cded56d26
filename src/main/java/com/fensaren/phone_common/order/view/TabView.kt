/*
 * Draws one tab for a FilterModel as a 42dp-high box with AppShapes.small corners that calls
 * onClick on tap without an indication effect. When isSelected is true it shows a white box with a
 * 1dp colorState border, the label in colorState and the ic_tab_selected image. Otherwise it shows
 * a colorR fill with 12dp padding and the label in colorC.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors

import com.fensaren.phone_common.R
import com.fensaren.phone_common.order.model.FilterModel

import ui.clickeffect.clickableNoIndication

@Composable
fun TabView(model: FilterModel, onClick: () -> Unit) {
    if (model.isSelected) {
        Box(
            modifier = Modifier.height(42.dp)
                .clip(AppShapes.small)
                .background(Color.White)
                .border(1.dp, ThemeColors.colorState, AppShapes.small)
                .clickableNoIndication { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // A positive nameResourceId wins. An id of 0 or below falls back to customName, and a
            // null customName gives an empty label.
            val name = if (model.nameResourceId > 0) stringResource(model.nameResourceId) else model.customName ?: ""
            Text(
                text = name,
                style = AppTypography.label.copy(ThemeColors.colorState)
            )
            // TopEnd alignment pins the image to the box's top-right corner over the label. Its
            // null content description leaves it without spoken text.
            Image(
                painterResource(R.drawable.ic_tab_selected),
                null,
                modifier = Modifier.size(20.dp).align(Alignment.TopEnd)
            )
        }
    } else {
        // Padding comes after background here, so the colorR fill covers the whole box while the
        // content is inset by 12dp. The selected branch has no padding, so its width follows the
        // label alone.
        Box(
            modifier = Modifier.height(42.dp).clip(AppShapes.small).background(ThemeColors.colorR).padding(12.dp)
                .clickableNoIndication { onClick() },
            contentAlignment = Alignment.Center
        ) {
            val name = if (model.nameResourceId > 0) stringResource(model.nameResourceId) else model.customName ?: ""
            Text(
                text = name,
                style = AppTypography.label.copy(ThemeColors.colorC)
            )
        }
    }
}
