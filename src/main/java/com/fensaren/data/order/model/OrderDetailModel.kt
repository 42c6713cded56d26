/*
 * Holds one order's details as Gson reads them from JSON. Each annotated property takes the key
 * named in its SerializedName, and the unannotated snake_case properties use their own names as
 * keys. Payment, sub-order, history and dish data live in separate model types that this class
 * only references.
 */
package com.fensaren.data.order.model

import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can build the object through it, and any key missing from the JSON keeps its default here, such
 * as 0 for amounts or an empty string for IDs.
 */
data class OrderDetailModel(
    @SerializedName("additional_costs")
    var additionalCosts: List<AdditionalCost>? = null,
    @SerializedName("create_at")
    var createAt: Long = 0,
    @SerializedName("currency")
    var currency: String = "",
    @SerializedName("discount_amount")
    var discountAmount: Long = 0,
    @SerializedName("order_id")
    var orderId: String = "",
    var delivery_platform: String = "",
    var dishes_total_amount: Long = 0,
    @SerializedName("order_type")
    var orderType: String = "",

    @SerializedName("payment_method")
    var paymentMethod: String = "",
    @SerializedName("refund_reason")
    var refundReason: String = "",
    @SerializedName("refund_reason_other")
    var refundReasonOther: String = "",
    @SerializedName("shop_id")
    var shopId: String = "",
    @SerializedName("status")
    var status: String = "",
    @SerializedName("table_num")
    var tableNum: String? = "",
    @SerializedName("total_price")
    var totalPrice: Long = 0,
    @SerializedName("deliver_platform")
    var deliverPlatform: String? = "",
    @SerializedName("is_table_order")
    var isTableOrder: Boolean = false,
    @SerializedName("pick_up_code")
    var pickUpCode: String? = "",
    @SerializedName("sub_orders")
    var subOrders: List<SubOrder>? = null,
    @SerializedName("payment_info")
    var paymentInfo: PaymentInfo? = null,
    var payment_summary: PaymentSummary = PaymentSummary(),

    @SerializedName("his_sub_orders")
    var hisSubOrders: List<HisSubOrder>? = null,

    @SerializedName("new_sub_orders")
    var newSubOrders: List<HisSubOrder>? = null,
    @SerializedName("table_id")
    var tableId: String? = "",

    var payment_total_amount: Long = 0,

    var sub_order_id: String? = "",
    var dishes_items: List<DishesItem>? = null,
    var remark: String? = "",
    var creator: String?="",
)
