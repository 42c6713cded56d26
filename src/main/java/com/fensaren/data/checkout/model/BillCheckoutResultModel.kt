/*
 * Holds a bill checkout result parsed with Gson; annotated fields read snake_case JSON keys, the
 * rest use their property names, and isFullyPaid derives completion from the status.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.PointsActivityModel

data class BillCheckoutResultModel(
    val error_dishes_items: List<ErrorDishesItemsModel>? = listOf(),
    @SerializedName("is_order_closed")
    val isOrderClose: Boolean = false,
    @SerializedName("is_bill_closed")
    val isBillClose: Boolean = false,
    @SerializedName("checkout_record_id")
    val checkoutRecordId: String = "",
    @SerializedName("order_paid_status")
    val orderPaidStatus: String = "",
    val backend_receive_amount: Long? = 0,
    var reward_points: Long? = null,
    val current_points: Long? = null,
    val redeemed_points: Long? = null,
    val pointsActivityModel: PointsActivityModel? = null,
)


/**
 * True only when orderPaidStatus is exactly "paid"; the empty default or any other value,
 * including other casing, gives false.
 */
val BillCheckoutResultModel.isFullyPaid: Boolean
    get() = orderPaidStatus == "paid"
