/*
 * Maps a selected topping to the name of its extra value, giving an empty string when the extra
 * value or its name is null.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.phone_common.order.model.SelectedTopping

class ToppingNameExtractor : (SelectedTopping) -> CharSequence {
    override fun invoke(item: SelectedTopping): CharSequence {
        return item.extraValue?.name.orEmpty()
    }
}
