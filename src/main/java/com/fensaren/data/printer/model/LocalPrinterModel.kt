/*
 * Gson wrapper around the local_printer_info object, which may be null.
 */
package com.fensaren.data.printer.model

import com.google.gson.annotations.SerializedName

data class LocalPrinterModel(

    @SerializedName("local_printer_info")
    val localPrinterInfo: LocalPrinterInfoModel? = LocalPrinterInfoModel(),
)
