/*
 * Supplies the content for one row of the size-step lazy list: it casts the indexed entry of items
 * to PizzaBuilderStepItem and renders it with pizzaStepSizeView, passing the viewModel's current
 * active size.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

/**
 * Item content of the size step list.
 * @param items - step items
 * @param viewModel - PlaceOrderViewModel
 * @param jumpToNextStep - Function0<Unit>
 */
internal class PizzaStepSizeItem(
    private val items: List<Any>,
    private val viewModel: PlaceOrderViewModel,
    private val jumpToNextStep: () -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An entry that is not a PizzaBuilderStepItem throws ClassCastException here.
        val item = items[index] as PizzaBuilderStepItem
        // A SizeSelectAction built from the viewModel handles selection, with jumpToNextStep as
        // its onDone.
        pizzaStepSizeView(
            pizzaBuilderStepItem = item,
            activeSize = viewModel.activeSizeState().value,
            onSelect = SizeSelectAction(
                model = viewModel,
                onDone = jumpToNextStep
            )
        )
    }
}
