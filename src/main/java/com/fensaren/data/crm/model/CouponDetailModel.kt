package com.fensaren.data.crm.model

/** One coupon a customer holds. */
data class CouponDetailModel(
    val code: String? = null,
    val coupon_info: CouponInfoModel? = null,
    val end_time: Long? = null,
    val status: String? = null,
    val user_coupon_id: String? = null,
    val user_id: String? = null,
)
