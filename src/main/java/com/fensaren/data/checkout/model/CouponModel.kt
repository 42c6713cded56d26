/*
 * Gson-mapped coupon with amount and coupon_id, defaulting to 0 and an empty string.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class CouponModel(
    @SerializedName("amount")
    val amount: Long? = 0L,

    @SerializedName("coupon_id")
    val couponId: String? = ""
) {

}
