/*
 * Describes a parent order's detail as parsed by Gson, with the paying_info key read into
 * payingInfo, and picks which of a payment's two records applies.
 */
package com.fensaren.data.order.model.detail

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.ThirdPartyPaymentInfoList

/**
 * Only third_party_payment_info_list is a var, so it can be replaced after parsing. Along with
 * payingInfo, it defaults to null when built in code.
 */
data class PhoneParentOrderDetailModel(
    val comment_id: String?,
    val country: String?,
    val coupon: CouponInfo?,
    val employee: Employee?,
    val fare: Fare?,
    val flag: Flag?,
    val id: String?,
    val merchant: Merchant?,
    val order_by: String?,
    val origin: String?,
    val payment: Payment?,
    val pick_up_code: String?,
    val special_case_explain: SpecialCaseExplain?,
    val status: String?,
    val sub_order_list: List<PhoneSubOrderDetailModel>?,
    val table: TableInfo?,
    val third_party: ThirdParty,
    /**
     *   Third-party payment info of the order
     */
    var third_party_payment_info_list: List<ThirdPartyPaymentInfoList>? = null,
    val times: Times?,
    val type: String?,
    val user: User?,
    @SerializedName("paying_info")
    val payingInfo: String? = null
)

/**
 * The match is exact and case-sensitive, so "Online", null or any other method all fall through to
 * offline_payment.
 */
fun Payment.getPaymentInfo(): OnAndOfflinePayment? = if (payment_method == "online") {
    online_payment
} else {
    offline_payment
}
