/*
 * Lazy-list item factory for the size step. Each call looks up the step by index and renders it
 * through pizzaStepSizeView. It passes the view model's current size along with the allowed,
 * disabled and price-difference rules unchanged.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import java.math.BigDecimal

// Size step item: picking a size stores it in the view model, then jumps to the next step.
class PizzaStepItemsContent(
    private val items: List<PizzaBuilderStepItem>,
    private val viewModel: PlaceOrderViewModel,
    private val allowedSizeIds: List<String>,
    private val disabledSizeIds: Set<String?>,
    private val nestedSizePriceDiff: (PizzaSizeGroupItem) -> BigDecimal?,
    private val jumpToNextStep: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The selected size is read from the view model at composition time, and a fresh
        // SizeSelectAction is built on each call. The index must lie within items, or the list
        // lookup throws.
        pizzaStepSizeView(
            step = items[index],
            selectedSize = viewModel.selectedPizzaSize().value,
            onSelect = SizeSelectAction(viewModel, jumpToNextStep),
            allowedSizeIds = allowedSizeIds,
            disabledSizeIds = disabledSizeIds,
            nestedSizePriceDiff = nestedSizePriceDiff,
        )
    }
}
