/*
 * Builds one tappable card for choosing an order type: a 200dp square vector image above a
 * centered label taken from a string resource. The caller's modifier is applied before
 * fillMaxWidth, so the caller can size or weight the card. Taps reach onClick through
 * clickWithEffect, which gets a white, button-shaped background.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickWithEffect

/**
 * 订单类型选择项, 上方为图片，图片下方为名字
 */
@Composable
fun OrderTypeSelectItem(
    modifier: Modifier,
    imageRes: ImageVector,
    @StringRes stringRes: Int,
    onClick: () -> Unit,
) {
    val shape = AppShapes.button
    // Padding comes after clickWithEffect in the chain, so the 80dp top and 60dp bottom space lies
    // inside the area given to clickWithEffect, not outside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickWithEffect(
                backgroundColor = Color.White,
                shape = shape,
                onClick = { onClick() }
            )
            .padding(top = 80.dp, bottom = 60.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Crop scales the vector to fill the 200dp square and cuts off any overflow when its
        // aspect ratio is not square.
        Image(
            modifier = Modifier.size(200.dp, 200.dp),
            painter = rememberVectorPainter(imageRes),
            contentDescription = null,
            contentScale = ContentScale.Crop
        )

        // Inside a Column only the 40dp height of this square spacer matters, which gives a fixed
        // gap between the image and the label.
        Spacer(modifier = Modifier.size(40.dp))

        Box(contentAlignment = Alignment.Center, modifier = Modifier) {
            Text(
                text = stringResource(stringRes),
                textAlign = TextAlign.Center,
                style = AppTypography.label.copy(color = ThemeColors.colorC),
            )
        }
    }
}
