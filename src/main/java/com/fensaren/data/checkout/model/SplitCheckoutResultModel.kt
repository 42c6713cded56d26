/*
 * Holds a split-checkout result; isOrderClose and checkoutRecordId read snake_case JSON keys,
 * while error_dishes_items and backend_receive_amount match by their own names.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

@Deprecated("")
data class SplitCheckoutResultModel(
    val error_dishes_items: List<ErrorDishesItemsModel>? = emptyList(),

    @SerializedName("is_order_closed")
    val isOrderClose: Boolean = false,

    @SerializedName("checkout_record_id")
    val checkoutRecordId: String = "",

    val backend_receive_amount: Long? = 0

)
