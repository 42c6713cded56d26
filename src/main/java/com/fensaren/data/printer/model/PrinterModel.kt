/*
 * Holds one printer record read by Gson, with its print settings as a nested list of
 * PrinterSettingModel entries.
 */
package com.fensaren.data.printer.model

import com.google.gson.annotations.SerializedName

data class PrinterModel(
    val id: String? = "",
    val name: String? = "",
    @SerializedName(value = "print_setting")
    val printSetting: List<PrinterSettingModel> ? = emptyList(),
    @SerializedName(value = "shop_id")
    val shopId: String? = "",
    val sn: String? = "",
    val status: String? = ""
)
