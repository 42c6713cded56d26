/*
 * Holds one payment channel read through Gson, mapping the JSON keys is_enum and is_open onto its
 * properties.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class PayChannelListModel(
    val enum : String? = "",
    val method_enum : String? = "",
    @SerializedName("is_enum")
    val isEnum : Boolean? = false,
    @SerializedName("is_open")
    val is_open : Boolean = false,
    val name : String = ""
)
