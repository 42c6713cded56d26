/*
 * Describes one printer entry; Gson maps two of its fields from snake_case JSON keys.
 */
package com.fensaren.data.printer.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so Kotlin also generates a no-argument constructor.
 */
data class PrinterListModel(
    @SerializedName("connection_method")
    val connectionMethod: String = "",
    @SerializedName("local_printing_plan_origin_data")
    val localPrintingPlanOriginData: String = "",
    val name: String = "",
    val sn: String = "",
    val status: String = ""
)
