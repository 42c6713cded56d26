/*
 * Holds Gson-mapped fields for creating an online payment, keyed by snake_case JSON names.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and absent JSON keys stay
 * empty strings.
 */
data class CreateOnlinePayModel(
    @SerializedName("other_value")
    val otherValue: String? = "",
    @SerializedName("payment_id")
    val paymentId: String? = "",
    @SerializedName("return_type")
    val returnType: String? = "",
    @SerializedName("return_value")
    val returnValue: String? = ""
)
