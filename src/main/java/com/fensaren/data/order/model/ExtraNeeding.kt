/*
 * Binds JSON keys such as sale_price to camelCase properties through Gson's SerializedName.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so construction with no arguments works.
 */
data class ExtraNeeding(
    @SerializedName("currency") var currency: String = "",
    @SerializedName("id") var id: String = "",
    @SerializedName("imgs") var imgs: List<String> = emptyList(),
    @SerializedName("name") var name: String = "",
    @SerializedName("sale_num") var saleNum: Int = 0,
    @SerializedName("sale_price") var salePrice: Long = 0L,
)
