package com.fensaren.phone_order.place_order.activity

import androidx.compose.runtime.Composable

import com.fensaren.phone_order.place_order.ui.page.PlaceOrderPage

/**
 * One shared lambda instance, created once rather than per call.
 */
object PlaceOrderActivitySingletons {
    val lambda: @Composable () -> Unit = {
        PlaceOrderPage()
    }
}

/** The ordering screen the activity shows: the place-order page. */
@Composable
fun PlaceOrderScreen() = PlaceOrderActivitySingletons.lambda()
