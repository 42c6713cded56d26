/*
 * Holds a shared composable that draws the shopping-cart icon at 100 dp.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.icons.IconScope
import app.icons.OrderShoppingCart

object PlaceOrderPageSingletons {
    /**
     * Stored once on the object, so each caller passes the same lambda instance instead of
     * building one per composition.
     */
    val iconLambda: @Composable () -> Unit = @Composable {
        Image(
            painter = rememberVectorPainter(IconScope.OrderShoppingCart),
            contentDescription = null,
            modifier = Modifier.size(100.dp)
        )
    }

}
