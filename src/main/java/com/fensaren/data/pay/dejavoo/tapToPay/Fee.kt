/*
 * Fee settings mapped by Gson from snake_case JSON keys; the amount, base and the tax and tip fees
 * stay as raw strings.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, keys missing from the JSON stay false or empty instead of
 * null.
 */
data class Fee(
    @SerializedName("disclose_fee_to_customer")
    val discloseFeeToCustomer: Boolean = false,
    @SerializedName("fee_amount")
    val feeAmount: String = "",
    @SerializedName("fee_base")
    val feeBase: String = "",
    @SerializedName("fee_label")
    val feeLabel: String = "",
    @SerializedName("is_fee_enabled")
    val isFeeEnabled: Boolean = false,
    @SerializedName("is_fee_removed_by_merchant")
    val isFeeRemovedByMerchant: Boolean = false,
    @SerializedName("tax1_fee")
    val tax1Fee: String = "",
    @SerializedName("tax2_fee")
    val tax2Fee: String = "",
    @SerializedName("tip_fee")
    val tipFee: String = ""
)
