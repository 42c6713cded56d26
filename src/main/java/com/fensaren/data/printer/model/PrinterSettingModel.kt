/*
 * Pairs a paper type with a count, as one entry in a printer's settings list.
 */
package com.fensaren.data.printer.model

import com.google.gson.annotations.SerializedName

data class PrinterSettingModel(
    val count: Int? = 0,
    @SerializedName(value = "paper_type")
    val paperType: String? = "",
)
