/*
 * One chosen pizza topping with its portions, an optional level, a quantity defaulting to one, and
 * an optional extra value.
 */
package com.fensaren.phone_common.order.model

import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.order.model.PizzaPortion

data class SelectedTopping(
    val toppingId: String,
    val portions: List<PizzaPortion>,
    val levelId: String?,
    val quantity: Int = 1,
    val extraValue: ExtraValue? = null
)
