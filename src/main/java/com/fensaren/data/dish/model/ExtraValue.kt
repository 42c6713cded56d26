/*
 * Describes one selectable value inside an extra group: its price data, stock status, images,
 * ordering, parent id and a chosen count. The count is a Compose MutableState starting at 1, so
 * composables that read it recompose when it changes.
 */
package com.fensaren.data.dish.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class ExtraValue(
    var currency: String = "",
    var id: String = "",
    var name: String = "",
    var sale_price: Long = 0,
    var sale_price_list: List<Long>? = null,
    var stock_status: String = "",
    var is_default: Boolean? = false,
    var img: String? = null,
    var imgs: List<String>? = null,
    var groupOrder: Int? = null,
    var valueOrder: Int? = null,
    var parentId: String = "",
    var count: MutableState<Int> = mutableStateOf(1),
    val size_prices: List<SizePriceModel>? = null
) {
    // Copy with its own count state.
    fun copy(): ExtraValue {
        // The data class's generated copy would reuse the same MutableState object, so changing
        // one copy's count would change the other's; lists are still shared by reference.
        return ExtraValue(
            currency = currency,
            id = id,
            name = name,
            sale_price = sale_price,
            sale_price_list = sale_price_list,
            stock_status = stock_status,
            is_default = is_default,
            img = img,
            imgs = imgs,
            groupOrder = groupOrder,
            valueOrder = valueOrder,
            parentId = parentId,
            count = mutableStateOf(count.value),
            size_prices = size_prices

        )

    }
}
