package com.fensaren.data.printer.model

/** The receipt template's customer section. */
data class CustomerInfo(
    var status: CustomerInfoFlag = CustomerInfoFlag(),
)
