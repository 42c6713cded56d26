package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/** One additional cost the shop charges: its rate or amount (value, by taken_type) and the order types it applies to. */
data class AdditionalCostsListModel(
    val name: String = "",
    val value: String = "",
    @SerializedName("order_types")
    val orderTypes: List<String> = emptyList(),
    @SerializedName("taken_type")
    val takenType: String = "",
)
