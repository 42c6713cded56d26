/*
 * Lazy-list item factory for the other builder steps. It looks up the step by index and hands all
 * rendering to pizzaStepOtherView, passing the dish, helper and view model.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import phone_order.combo.PizzaBuilderHelper
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

// Step item that renders the builder content of one step, with no-op callbacks.
class PizzaBuilderItemsContent(
    private val items: List<PizzaBuilderStepItem>,
    private val dish: DishesModel,
    private val pizzaBuilder: PizzaBuilderHelper,
    private val viewModel: PlaceOrderViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // onNext and onSelect get do-nothing singletons, so invoking them from pizzaStepOtherView
        // triggers nothing here. The index must be within items.
        pizzaStepOtherView(
            dish = dish,
            pizzaBuilder = pizzaBuilder,
            step = items[index],
            viewModel = viewModel,
            onNext = NoOpAction,
            onSelect = NoOpActionAlt,
        )
    }
}
