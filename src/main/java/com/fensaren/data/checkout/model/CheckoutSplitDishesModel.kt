/*
 * Holds one dish line of a split checkout, with prices as Long amounts and optional extras. Child
 * dishes nest through sub_items as the same type, and Serializable lets the whole tree go through
 * Java serialization.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.ExtraValues
import java.io.Serializable

data class CheckoutSplitDishesModel(
    val sub_order_id: String? = "",
    val id: String? = "",
    var quantity: Int? = 0,
    var special_discount: SpecialDiscountModel? = null,
    val item_price_tax: Long? = null,
    var uid: String = "",
    var sub_items: MutableList<CheckoutSplitDishesModel>? = null,
    val spu_name: String = "",
    val item_sale_price: Long = 0,
    val spec_name: String = "",
    val extra_needing_list: MutableList<ExtraValues?>? = null,
    val extra_option_list: MutableList<ExtraValues?>? = null,
    val dishesItem: DishItem? = null
):
    Serializable {
    /**
     * A null quantity counts as one, while the constructor default is 0, which is returned
     * unchanged.
     */
    fun getQuantityOrOne(): Int {
        return quantity ?: 1
    }
}
