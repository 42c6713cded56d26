/*
 * Gson-mapped QR-code channel settings; every property has a default, so the whole class can be
 * built with no arguments.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class QRCodeChannelModel(
    val enum: String? = "",
    @SerializedName("is_enum")
    val isEnum: Boolean? = false,
    @SerializedName("is_open")
    val is_open: Boolean = false,
    val name: String = ""
)
