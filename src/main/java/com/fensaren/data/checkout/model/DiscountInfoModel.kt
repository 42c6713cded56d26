/*
 * Discount details for a checkout, which Gson maps from snake_case JSON keys.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable; the amount and reasons default to zero and empty text, and the rest
 * default to null.
 */
data class DiscountInfoModel(
    @SerializedName("discount_amount")
    val discountAmount: Long? = 0L,

    @SerializedName("discount_reason")
    val discountReason: String? = "",

    @SerializedName("discount_reason_other")
    val discountReasonOther: String? = "",

    @SerializedName("discount_rate")
    val discountRate: String? = null,

    @SerializedName("tax_discount_list")
    val taxDiscountList: List<DiscountInfoTaxDiscountModel>? = null,

    @SerializedName("total_discount_amount")
    val totalDiscountAmount: Long? = null
)
