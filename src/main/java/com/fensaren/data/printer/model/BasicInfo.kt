package com.fensaren.data.printer.model

/** The receipt template's basic order information section (order number, time, table...). */
data class BasicInfo(
    var status: Map<String, String>? = null,
)
