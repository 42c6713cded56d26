/*
 * Pairs a receipt type name with an on/off flag; both fields are mutable.
 */
package com.fensaren.data.printer.print.bluetooth.model

data class PrintReceiptEnableModel(
    var name:String = "",
    var is_open: Boolean = false
)
