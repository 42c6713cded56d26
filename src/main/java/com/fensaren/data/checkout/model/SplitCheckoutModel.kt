/*
 * Describes the Gson payload of a split checkout, where order id, dish items and fare are required
 * and the other fields have defaults; fare and shopId have no @SerializedName, so they map to JSON
 * keys of their own names.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.AdditionalCostsListModel

@Deprecated("")
data class SplitCheckoutModel(
    @SerializedName("additional_costs_list")
    val additionalCostsList: List<AdditionalCostsListModel>? = null,

    @SerializedName("discount_info")
    val discountInfo: DiscountInfoModel? = null,

    @SerializedName("dishes_item_list")
    val dishesItemList: List<DishesItemListModel>,

    val fare: FareModel,

    @SerializedName("order_id")
    val orderId: String,

    @SerializedName("payment_info_list")
    val paymentInfoList: List<PaymentInfoListModel>? = null,

    val shopId: String = "",
)
