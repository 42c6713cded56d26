/*
 * Renders the ordering menu: a 240dp category column beside a three-column grid of dish cards,
 * with a search overlay stacked on top whenever the view model's search text is non-blank.
 * PlaceOrderMenu gets PlaceOrderViewModel through viewModel() and feeds its state (categories,
 * selected category id, dish map, cart map, search text and results) down to the private
 * composables. Taps flow back up: category taps call selectCategory, and dish taps call selectDish
 * and then the caller's selectDishes callback. DishesItem reads the cart map to draw a count badge
 * and border, and SearchTopView clears the search through the same view model.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_common.ui.view.CommonEmpty
import com.fensaren.phone_common.ui.view.CommonNumberBadgeView
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.utils.PriceFormatter
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import dish.extensions.countSelectedDishes
import dish.extensions.priceDisplayWithUnit
import ui.clickeffect.clickableNoIndication
import ui.clickeffect.rememberUrlPainter

/**
 * Shows category names in a lazy column. A row is highlighted only when its id equals
 * selectedCategoryId, so the highlight follows the caller's state and not the index stored on tap.
 */
@Composable
private fun CategoryList(categories: List<DishesCategory>?, selectedCategoryId: String,
                         onCategorySelected: (String) -> Unit) {
    val selectedItemState = remember { mutableStateOf(0) }
    LazyColumn(
        modifier = Modifier
            .width(240.dp)
            .fillMaxHeight()
            .background(ThemeColors.colorR)
    ) {
        // A null category list leaves the column empty rather than failing.
        categories?.let {
            itemsIndexed(it) { index, category ->
                val isSelected = category.id == selectedCategoryId
                Text(
                    text = category.name.orEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isSelected) Color.White else ThemeColors.colorR)
                        .clickableNoIndication {
                            selectedItemState.value = index
                            // A category with a null id reports an empty string as its id.
                            onCategorySelected(category.id.orEmpty())
                        }
                        .padding(20.dp),
                    style = AppTypography.body.copy(
                        color = if (isSelected) ThemeColors.colorD else ThemeColors.colorC
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Draws one dish card inside a badge whose number comes from countSelectedDishes over the cart
 * map. The border turns colorState once that count is above zero and is colorP otherwise.
 */
@Composable
private fun DishesItem(
    item: DishesModel,
    selection: SnapshotStateMap<String, ShoppingCarDishes>,
    onDishSelected: (DishesModel) -> Unit
) {
    val count = item.countSelectedDishes(selection)
    // A dish whose stock_status is exactly "out_of_stock_today" is drawn like any other card, but
    // taps on it do nothing.
    val isOutOfStock = item.stock_status == "out_of_stock_today"
    CommonNumberBadgeView(
        modifier = Modifier,
        count = count,
        size = 48.dp,
        offsetX = 16.dp,
        offsetY = (-16).dp,
        wideOffsetX = 16.dp,
        wideOffsetY = (-16).dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(332.dp)
                .clip(shape = AppShapes.medium)
                .background(color = Color.White)
                .border(
                    width = 2.dp,
                    color = if (count > 0) ThemeColors.colorState else ThemeColors.colorP,
                    shape = AppShapes.medium
                )
                .clickableNoIndication {
                    // The out-of-stock check happens inside the click handler, so the card stays
                    // clickable and only the callback is skipped.
                    if (!isOutOfStock) {
                        onDishSelected(item)
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .width(240.dp)
                    .height(180.dp)
                    .background(ThemeColors.colorP),
                contentAlignment = Alignment.Center
            ) {
                // The default logo is drawn first and sits beneath the URL image. It shows through
                // wherever that painter draws nothing.
                Image(
                    painter = painterResource(id = R.drawable.ic_dish_default_logo),
                    contentDescription = null,
                    modifier = Modifier.size(60.dp)
                )
                Image(
                    painter = rememberUrlPainter(item.img),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // weight(1f) gives the name whatever height is left in the 332dp card after the 180dp
            // image box and the price row. Names longer than two lines are ellipsized.
            Text(
                text = item.name.trim(),
                modifier = Modifier
                    .weight(1f)
                    .padding(top = 20.dp)
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth(),
                style = AppTypography.title.copy(color = ThemeColors.colorD),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Row(
                modifier = Modifier
                    .padding(bottom = 40.dp)
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The currency symbol and the formatted price are two separate texts, centered
                // together as one group in the row.
                Text(
                    text = PriceFormatter.currencySymbol,
                    style = AppTypography.body.copy(color = ThemeColors.colorC),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = item.priceDisplayWithUnit(),
                    style = AppTypography.body.copy(color = ThemeColors.colorC),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Shows the selected category's name above a grid of dish cards, or an empty-state message when
 * there is nothing to show. As a RowScope extension it fills the space left beside the category
 * column.
 */
@Composable
private fun RowScope.DishesList(
    categories: List<DishesCategory>?,
    selectedCategory: DishesCategory?,
    selection: SnapshotStateMap<String, ShoppingCarDishes>,
    dishesByCategory: Map<String, List<DishesModel>>?,
    onDishSelected: (DishesModel) -> Unit
) {
    // Only the number of map entries is checked here, not the dishes inside them. A map like {"a":
    // []} gives a one-element list, so the grid is shown even though it has no cards.
    val dishes = dishesByCategory?.values?.toList()
    if (!dishes.isNullOrEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.White)
                .padding(horizontal = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The heading is empty when no category matches the selected id.
            Text(
                text = selectedCategory?.name.orEmpty(),
                modifier = Modifier
                    .padding(top = 40.dp, bottom = 16.dp),
                style = AppTypography.subtitle.copy(color = ThemeColors.colorC)
            )
            // Three fixed columns with 20dp gaps both ways. The 16dp top content padding separates
            // the first row from the heading.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentPadding = PaddingValues(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // Walks every category in list order and appends that category's dishes to the one
                // grid. The grid therefore holds the dishes of all listed categories, not only the
                // selected one. Categories with no dishes are skipped, and map keys that match no
                // category are never shown.
                categories?.map { category ->
                    if (!dishesByCategory?.get(category.id).isNullOrEmpty()) {
                        // The double-bang operators cannot throw here, because the line above
                        // already found a non-empty list for this id.
                        val categoryDishes = dishesByCategory!![category.id]!!
                        items(categoryDishes) { dish ->
                            DishesItem(dish, selection, onDishSelected)
                        }
                    }
                }
            }
        }
    } else {
        // The empty-state text is a literal string and is not loaded from resources like the other
        // labels.
        CommonEmpty(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.White)
                .padding(top = 64.dp),
            message = "No dishes are available at the moment."
        )
    }
}

/**
 * An extension on ColumnScope so that weight(1f) can claim the height left in the caller's column.
 * The Box draws the search overlay after the menu, so the overlay covers it.
 */
@Composable
fun ColumnScope.PlaceOrderMenu(
    onBack: (() -> Unit)? = null,
    selectDishes: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f),
        contentAlignment = Alignment.TopStart
    ) {
        // This resolves the view model from the nearest ViewModelStoreOwner, so its state lives
        // beyond this composable.
        val viewModel = viewModel<PlaceOrderViewModel>()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) lets the category and dish row fill the column's full height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                CategoryList(
                    categories = viewModel.currentCategories.value,
                    selectedCategoryId = viewModel.selectedCategoryId.value.orEmpty(),
                    onCategorySelected = viewModel::selectCategory
                )
                // This looks up the full category object for the heading. The result is null when
                // the selected id is null or matches no category.
                val selectedCategory = viewModel.currentCategories.value?.find { it.id == viewModel.selectedCategoryId.value }
                // When a dish is tapped, the view model is updated before selectDishes runs, so
                // the caller reacts after selectDish has been called.
                DishesList(
                    categories = viewModel.currentCategories.value,
                    selectedCategory = selectedCategory,
                    selection = viewModel.cartDishes,
                    dishesByCategory = viewModel.currentDishMap.value,
                    onDishSelected = { item ->
                        viewModel.selectDish(item)
                        selectDishes()
                    }
                )
            }
        }
        // The overlay appears only when the search text holds a non-whitespace character. A search
        // of spaces alone keeps the normal menu visible.
        if (viewModel.dishSearch.value.isNotBlank()) {
            SearchTopView(onBack)
            if (viewModel.searchResults.isNotEmpty()) {
                // Search results use four columns instead of three. The 110dp top padding matches
                // the height of SearchTopView, so the grid starts just below the bar.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier
                        .padding(top = 110.dp)
                        .fillMaxSize()
                        .background(Color.White)
                        .padding(horizontal = 40.dp)
                        .padding(bottom = 40.dp),
                    contentPadding = PaddingValues(top = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // The cards here share the menu's cart map and selection path, so badges and
                    // borders match those in the main grid.
                    val results = viewModel.searchResults
                    items(results) { dish ->
                        DishesItem(
                            item = dish,
                            selection = viewModel.cartDishes,
                            onDishSelected = {
                                viewModel.selectDish(it)
                                selectDishes()
                            }
                        )
                    }
                }
            } else {
                // The no-results panel also starts 110dp down, under the search bar. The extra
                // 300dp of top padding pushes its message toward the middle.
                Box(
                    modifier = Modifier
                        .padding(top = 110.dp)
                        .fillMaxSize()
                        .background(Color.White)
                        // Consumes clicks so they don't reach the menu underneath.
                        .clickableNoIndication { }
                        .padding(start = 50.dp, top = 300.dp, end = 50.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // The no_found string is formatted with the current search text, cut to one
                    // line.
                    Text(
                        text = stringResource(
                            R.string.no_found,
                            viewModel.dishSearch.value
                        ),
                        style = AppTypography.body.copy(color = ThemeColors.colorD),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Draws the 110dp search header: a bordered back button at the start edge and a centered title
 * across the full width. It gets the view model through its own viewModel() call.
 */
@Composable
private fun SearchTopView(onBack: (() -> Unit)? = null) {
    val viewModel = viewModel<PlaceOrderViewModel>()
    Box(
        modifier =
            Modifier
                .height(110.dp)
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 40.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier =
                Modifier
                    .clickableNoIndication {
                        // Going back runs the optional callback first and then calls searchDishes
                        // with an empty string. The overlay depends on the search text being
                        // non-blank.
                        onBack?.invoke()
                        viewModel.searchDishes("")
                    }
                    .border(1.dp, ThemeColors.colorP, AppShapes.medium)
                    .height(60.dp)
                    .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_common_back_gray),
                contentDescription = null,
                modifier = Modifier.size(28.dp)
            )
            Text(
                text = stringResource(R.string.btn_back),
                style = AppTypography.caption.copy(color = ThemeColors.colorD),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The title fills the whole width and is centered, so it is laid over the same area as the
        // back button rather than placed after it.
        Text(
            text = stringResource(R.string.have_found_for_you),
            modifier = Modifier.fillMaxWidth(),
            style = AppTypography.subtitle.copy(color = ThemeColors.colorC),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
