/*
 * Gson data model for one device's transaction summary; the snake_case JSON keys map to fields,
 * while isConnected keeps its own name.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class DeviceTransaction(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("transaction_amount") val transactionAmount: Long? = 0L,
    val isConnected: Boolean? = false,
    @SerializedName("transaction_count") val transactionCount: String
)
