/*
 * Gson-mapped SKU attribute with id, name and value, each defaulting to empty.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

data class SkuAttribute(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("value")
    var value: String = ""
)
