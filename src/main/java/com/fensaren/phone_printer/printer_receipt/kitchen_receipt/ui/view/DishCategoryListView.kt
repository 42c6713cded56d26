/*
 * Renders a fixed-width scrolling column of dish categories taken from the shared view model. The
 * item whose category_id matches the view model's current categoryId is shown on white with a
 * coloured rounded bar at its left edge. Tapping an item passes its id to setCategoryId, and the
 * list re-renders with the new selection.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel
import ui.clickeffect.clickableNoIndication

/**
 * Draws the 4×34 dp selection bar vertically centred at the start edge of the enclosing Box, using
 * DishCategoryIndicatorDrawer.
 */
@Composable
private fun DishCategoryIndicator(scope: BoxScope) {
    // The align modifier is a BoxScope member, so the Canvas has to be built inside the caller's
    // scope.
    with(scope) {
        Canvas(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(4.dp)
                .height(34.dp),
            onDraw = {
                DishCategoryIndicatorDrawer(this)
            }
        )
    }
}

@Composable
private fun DishCategoryListItemView(text: String, selected: Boolean, onClick: () -> Unit) {
    // The padding comes before the background, so the row's colour stops 1 dp short of the right
    // edge. That leaves a thin strip of the column's colorR visible beside a selected white row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .clickableNoIndication(onClick = onClick)
            .padding(end = 1.dp)
            .background(color = if (selected) Color.White else ThemeColors.colorR),
        contentAlignment = Alignment.CenterStart
    ) {

        if (selected) {
            DishCategoryIndicator(this)
        }

        // The text is declared after the indicator so it draws on top. Its 16 dp start padding
        // keeps it clear of the 4 dp bar.
        Text(
            text = text,
            modifier = Modifier.padding(start = 16.dp, end = 4.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = if (selected) {
                AppTypography.body
                    .copy(color = ThemeColors.colorState)
            } else {
                AppTypography.body
                    .copy(color = ThemeColors.colorF)
            }
        )
    }
}

@Composable
fun DishCategoryListView(contentPadding: PaddingValues) {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so other
    // composables under that owner share the same selection state.
    val viewModel = viewModel<ElreNorSelectProductViewModel>()
    // The categories appear in the map's value iteration order.
    val categoryDishes = viewModel.categoryDishesMap.values.toList()

    LazyColumn(
        modifier = Modifier
            .width(110.dp)
            .fillMaxHeight()
            .background(color = ThemeColors.colorR),
        contentPadding = contentPadding
    ) {
        items(categoryDishes) { item ->
            DishCategoryListItemView(
                text = item.name,
                selected = viewModel.categoryId.value == item.category_id,
                onClick = {
                    viewModel.setCategoryId(item.category_id)
                })
        }
    }
}
