/*
 * Carries a delivery driver's name and mobile number from JSON.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class DriverModel(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("name")
    val name: String,
)
