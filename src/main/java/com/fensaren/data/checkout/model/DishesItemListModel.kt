/*
 * Holds one dish line for checkout, with the JSON key sub_order_id read into subOrderId through
 * Gson and the other keys matching their property names.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class DishesItemListModel (
    @SerializedName("sub_order_id")
    val subOrderId: String? = "",
    val id : String? = "",
    val quantity : Int?=0,
    val special_discount : SpecialDiscountModel?=null
)
