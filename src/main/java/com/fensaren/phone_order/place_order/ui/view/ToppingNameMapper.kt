/*
 * Gives a topping's extraValue name, or empty text when either is null.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.phone_common.order.model.SelectedTopping

object ToppingNameMapper : (SelectedTopping) -> CharSequence {
    override fun invoke(it: SelectedTopping): CharSequence = it.extraValue?.name.orEmpty()
}
