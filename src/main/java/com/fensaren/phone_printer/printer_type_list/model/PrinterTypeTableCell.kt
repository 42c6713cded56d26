/*
 * Describes one table cell: a width plus optional text and support flag.
 */
package com.fensaren.phone_printer.printer_type_list.model

data class PrinterTypeTableCell(
    val width: Int,
    val text: String? = null,
    val isSupport: Boolean? = null,
)
