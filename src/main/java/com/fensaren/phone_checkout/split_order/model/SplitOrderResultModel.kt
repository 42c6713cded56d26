/*
 * Holds the result of splitting an order: split dishes, additional costs, pay price and package
 * fee.
 */
package com.fensaren.phone_checkout.split_order.model

import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import java.io.Serializable

/**
 * Java serialization of this class succeeds only if both list element model types are Serializable
 * too.
 */
data class SplitOrderResultModel(

    val split_additional_costs:List<CheckoutSplitAdditionalCostModel>,
    val split_dishes:List<CheckoutSplitDishesModel>,
    val pay_price: Long,
    val packageFee: Long,
):Serializable
