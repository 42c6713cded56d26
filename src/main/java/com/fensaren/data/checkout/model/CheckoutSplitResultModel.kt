package com.fensaren.data.checkout.model

/**
 * 拼單
 */

data class CheckoutSplitResultModel(
    val error_dishes_items: List<ErrorDishesItemsModel>? = emptyList(),
    val is_order_closed: Boolean = false,
    val checkout_record_id: String = "",
    val backend_receive_amount: Long? = 0
)
