package com.fensaren.phone_order.place_order.model

import com.fensaren.data.order.model.PizzaPortion

/**
 * One line in the card's portion/topping multi-line display.
 *
 * @param portion Which portion this line represents
 * @param toppingText Topping text shown for that portion
 */
data class PortionToppingLine(
    val portion: PizzaPortion,
    val toppingText: String,
)
