/*
 * Gson reads the JSON key sale_price into salePrice; only imgs is declared nullable.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class ExtraNeedingModel(
    val id: String,
    val name: Map<String, String>,
    @SerializedName("sale_price")
    val salePrice: Long,
    val currency: String,
    val imgs: List<String>?,
)
