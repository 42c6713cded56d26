/*
 * Models one dish line of an order being split, keeping the source DishItem alongside its
 * sub-order id.
 */
package com.fensaren.phone_checkout.split_order.model

import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.ExtraValues

/**
 * Only price, quantity and selection are Compose MutableState, so UI reading them recomposes when
 * they change; the other fields are vals.
 */
data class SplitDish(
    val dishes_price: MutableState<Long>,
    val quantity: MutableState<Int>,
    val isSelected: MutableState<Boolean>,
    val dish_id: String,
    val dish_name: String,
    val dish_attrs: List<String>,
    val total_quantity: Int,
    val dish_price: Long,
    val sub_order_id: String,
    val spec_name: String?,
    val extra_needing_list: List<ExtraValues>? = null,
    val extra_option_list:  List<ExtraValues>? = null,
    val dishesItem: DishItem

)
