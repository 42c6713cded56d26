/*
 * Holds the order-detail data that Gson fills from JSON, with nested models for the fare,
 * merchant, payment, sub-orders and customer. A separate extension on Payment chooses which
 * payment info applies.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.CustomerModel

data class OrderDetailModel(
    var country: String = "",
    var fare: OrderDetailFareModel = OrderDetailFareModel(),
    @SerializedName("id") var orderId: String = "",
    var parent_order_id: String? = "",
    var merchant: OrderDetailMerchant = OrderDetailMerchant(),
    var order_by: String? = "",
    @SerializedName("type") var orderType: String = "",
    @SerializedName("status") var status: String = "",
    @SerializedName("his_sub_orders") var hisSubOrders: List<SubOrderModel>? = null,
    @SerializedName("new_sub_orders") var newSubOrders: List<SubOrderModel>? = null,
    var payment: Payment? = null,
    var special_case_explain: SpecialCaseExplain? = null,
    var table: TableInfo? = null,
    var times: TimeInfo = TimeInfo(),
    @SerializedName("sub_order_list") var subOrders: List<SubOrderModel>? = null,
    var coupon: Coupon? = null,
    var employee: Employee? = null,
    var flag: OrderDetailFlag? = null,
    var origin: String = "",
    @SerializedName("pick_up_code") var pickUpCode: String? = "",
    var third_party: ThirdParty? = null,
    var third_party_payment_info_list: List<ThirdPartyPaymentInfoList>? = null,
    var user: OrderDetailUser? = null,
    var crm_user: CustomerModel? = CustomerModel(),
)

/**
 * Only the exact, case-sensitive "online" picks online_payment; any other method, null included,
 * returns offline_payment.
 */
fun Payment.getPaymentInfo(): PaymentInfo? {
    /**
     * The field that is not chosen is never used as a fallback, so a null online_payment on an
     * online order returns null.
     */
    return if (payment_method == "online") online_payment
    else offline_payment
}
