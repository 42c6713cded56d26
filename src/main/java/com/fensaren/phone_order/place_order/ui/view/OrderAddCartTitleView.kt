/*
 * Renders a dish's header for the add-to-cart view: the name on one ellipsized line, then its
 * description on up to two lines when one exists.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.data.dish.model.DishesModel

@Composable
fun OrderAddCartTitleView(dish: DishesModel) {
    // Padding is 40dp on the start, top and end but only 32dp at the bottom; children line up on
    // the start edge with an 8dp gap between them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 40.dp,
                top = 40.dp,
                end = 40.dp,
                bottom = 32.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = dish.name,
            style = AppTypography.title.copy(color = ThemeColors.colorC),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // When the description is empty, the Column has only one child, so spacedBy adds no 8dp
        // gap below the name.
        if (dish.description.isNotEmpty()) {
            Text(
                text = dish.description,
                style = AppTypography.body.copy(color = ThemeColors.colorD),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
