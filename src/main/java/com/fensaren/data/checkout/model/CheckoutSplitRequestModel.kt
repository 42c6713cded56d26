package com.fensaren.data.checkout.model

/**
 * 拼單結帳
 */
data class CheckoutSplitRequestModel(
    val additional_costs_list: List<CheckoutSplitAdditionalCostModel>? = null,
    val discount_info: CheckoutSplitDiscountInfoModel? = null,
    val dishes_item_list: List<CheckoutSplitDishesModel>,
    val fare: CheckoutSplitFareModel,
    val order_id: String,
    val payment_info_list: List<CheckoutSplitPaymentInfoModel>? = null,
    val shopId: String = "",
)
