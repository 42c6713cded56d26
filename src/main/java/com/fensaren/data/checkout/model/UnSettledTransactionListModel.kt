/*
 * Holds a Gson-parsed summary of unsettled transactions: overall and per-device amounts and
 * counts, plus optional per-device and per-transaction lists.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so missing JSON keys leave null; only deviceItems reads a differently
 * named key.
 */
data class UnSettledTransactionListModel(
    val all_transaction_amount: Long?,
    val all_transaction_count: Int?,
    val device_total_amount: Long?,
    val device_transaction_count: Int?,
    @SerializedName("device_items")
    val deviceItems: List<DeviceTransaction>? = null,
    val paying_order_count: Int?,
    val items: List<UnSettledTransactionModel>? = null
)
