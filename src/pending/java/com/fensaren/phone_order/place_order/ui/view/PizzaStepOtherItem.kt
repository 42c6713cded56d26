/*
 * Supplies the content for one row of an other-step lazy list: given a row index, it casts that
 * entry of items to PizzaBuilderStepItem and renders it through pizzaStepOtherView with the shared
 * pizzaBuilder and viewModel.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.pricing.PizzaBuilder
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

/**
 * Item content of the other step lists.
 * @param items - step items
 * @param pizzaBuilder: PizzaBuilder
 * @param viewModel - PlaceOrderViewModel
 */
internal class PizzaStepOtherItem(
    private val items: List<Any>,
    private val pizzaBuilder: PizzaBuilder,
    private val viewModel: PlaceOrderViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An entry that is not a PizzaBuilderStepItem throws ClassCastException here.
        val item = items[index] as PizzaBuilderStepItem
        // Both callbacks passed here are no-op objects, so this row reacts to neither.
        pizzaStepOtherView(
            pizzaBuilder = pizzaBuilder,
            pizzaBuilderStepItem = item,
            viewModel = viewModel,
            onStepLabel = NoOpCallbackOne,
            onAddClicked = NoOpCallbackTwo
        )
    }
}
