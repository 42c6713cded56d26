/*
 * Gson-mapped local printer info: raw auto-print setting text, plus a printer list that may be
 * null.
 */
package com.fensaren.data.printer.model

import com.google.gson.annotations.SerializedName

data class LocalPrinterInfoModel(
    @SerializedName("auto_print_setting_origin_data")
    val autoPrintSettingOriginData: String = "",

    @SerializedName("printer_list")
    val printerList: List<PrinterListModel>? = listOf(),
)
