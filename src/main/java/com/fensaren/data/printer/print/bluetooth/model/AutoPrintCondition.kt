/*
 * An auto-print trigger, identified by type and name, that lists its receipt enable settings.
 */
package com.fensaren.data.printer.print.bluetooth.model

data class AutoPrintCondition(var type: String = "",
                              var name: String = "",
                              var print_receipts: List<PrintReceiptEnableModel> = emptyList())
