/*
 * Draws the pairs in list order, one Row per pair, with rows 6dp apart. An empty list leaves an
 * empty Column. In each row the portion icon and the names sit side by side, 10dp apart and
 * centred vertically. When showPortion is false the icon is dropped and only the names remain.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.data.order.model.PizzaPortion

/**
 * The chosen pizza toppings, one line per portion (from getSelectedToppingsByPortion), each line
 * led by the portion's pizza icon when the dish prices portions.
 */
@Composable
fun ToppingsByPortionView(
    toppings: List<Pair<PizzaPortion, String>>,
    modifier: Modifier = Modifier,
    showPortion: Boolean = true,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        toppings.forEach { (portion, names) ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // The flag is the same for every row, so either all rows show their icon or none
                // does.
                if (showPortion) {
                    PizzaPortionView(portion)
                }
                Text(text = names, style = AppTypography.caption.copy(color = ThemeColors.colorD))
            }
        }
    }
}
