/*
 * Renders a white, full-height scrolling list of the current category's dishes, each with a
 * selected or unselected icon, so the user can pick dishes. The shared view model holds the
 * selection. Rows read it through selectedSpuIds, areAllSelected and countSelectedDishes. They
 * change it with selectDish and deselectDish, or with the bulk selectDishes and deselectDishes. A
 * leading "All" row shows how many dishes are selected against the category size and toggles the
 * whole category, while each row below it toggles one dish.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel
import ui.clickeffect.clickableNoIndication

/**
 * Holds no selection state of its own: the caller passes isSelected and receives the requested new
 * value through onSelectionChanged.
 */
@Composable
private fun DishListItemView(
    name: String,
    isSelected: Boolean,
    onSelectionChanged: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .height(60.dp)
            .clickableNoIndication {
                // Reports the inverse of the current state, so tapping a selected row asks for
                // deselection; the icon only changes once the caller's state changes.
                onSelectionChanged(!isSelected)
            }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Image(
            painter = painterResource(
                id = if (isSelected)
                    R.drawable.ic_printer_selected
                else
                    R.drawable.ic_printer_unselected
            ),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        // Long names wrap to at most two lines and then end in an ellipsis.
        Text(
            text = name,
            style = AppTypography.title.copy(
                color = ThemeColors.colorC
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

@Composable
internal fun DishListView(
    contentPadding: PaddingValues
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so composables
    // under the same owner share this selection.
    val viewModel: ElreNorSelectProductViewModel = viewModel()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentPadding = contentPadding
    ) {
        // A null result skips the whole block and leaves the list empty, with no "All" row; an
        // empty list still gets the "All" row with a total of 0.
        viewModel.getCurrentCategoryDishes()?.let {
            // "All" row toggling every dish of the current category
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .height(60.dp)
                        .clickableNoIndication {
                            // A partial or empty selection selects every dish, and only a fully
                            // selected category is cleared; with 2 of 5 selected, one tap selects
                            // all 5 and the next deselects all 5.
                            if (viewModel.areAllSelected(it)){
                                viewModel.deselectDishes(it)
                            }else{
                                viewModel.selectDishes(it)
                            }
                        }
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Uses the same check as the click handler, so the icon matches what the next
                    // tap will do.
                    Image(
                        painter = painterResource(
                            id = if (viewModel.areAllSelected(it))
                                R.drawable.ic_printer_selected
                            else R.drawable.ic_printer_unselected
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                    // The trailing space keeps the label apart from the count that follows it.
                    val allText = stringResource(R.string.common_all) + " "
                    // Passes the label, the selected count and the category size, each with its
                    // own span style; the total is drawn in colorD to set it apart.
                    QuantityCountTextView(
                        allText,
                        SpanStyle(
                            color = ThemeColors.colorC,
                            fontSize = AppTypography.headline.fontSize
                        ),
                        viewModel.countSelectedDishes(it),
                        SpanStyle(
                            color = ThemeColors.colorC,
                            fontSize = AppTypography.label.fontSize
                        ),
                        it.size,
                        SpanStyle(
                            color = ThemeColors.colorD,
                            fontSize = AppTypography.label.fontSize
                        )
                    )
                }

                Divider(color = ThemeColors.colorP, startIndent = 16.dp)
            }

            // A dish shows as selected when its id is in selectedSpuIds.
            items(it) { dish ->
                DishListItemView(
                    name = dish.name,
                    isSelected = viewModel.selectedSpuIds.contains(dish.id),
                    onSelectionChanged = {
                        if (it) {
                            // Here the lambda's own it is the requested Boolean, which shadows the
                            // outer dish list.
                            viewModel.selectDish(dish.id)
                        } else {
                            viewModel.deselectDish(dish.id)
                        }
                    }
                )
                // Each dish row draws its own divider, including the last one.
                Divider(color = ThemeColors.colorP, startIndent = 16.dp)
            }
        }
    }
}
