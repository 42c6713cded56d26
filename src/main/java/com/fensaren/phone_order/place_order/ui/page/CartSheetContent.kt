/*
 * Renders the cart inside a bottom sheet's column and wires its close callback to collapse that
 * same sheet.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import com.fensaren.phone_order.place_order.ui.view.PlaceOrderShoppingCar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.CartSheetContent(
    scope: CoroutineScope, state: BottomSheetScaffoldState,
) {
    // Collapsing is a suspend call, so the close callback launches it in the given scope rather
    // than running it inline.
    PlaceOrderShoppingCar(
        close = { scope.launch { state.bottomSheetState.collapse() } }
    )
}

/** The place-order page's bottom sheet: the cart. */
@Composable
internal fun ColumnScope.showCartSheet(scope: CoroutineScope, state: BottomSheetScaffoldState) =
    CartSheetContent(scope, state)
