package com.fensaren.data.printer.model

/** The shop's cloud printers: their number and each printer's fields as the backend sends them. */
data class CloudPrinterModel(
    val total: Int = 0,
    val items: List<Map<String, Any?>>? = null,
)
