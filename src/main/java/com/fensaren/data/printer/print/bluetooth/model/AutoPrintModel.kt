/*
 * Holds the mutable list of auto-print conditions, which starts empty.
 */
package com.fensaren.data.printer.print.bluetooth.model

data class AutoPrintModel(var auto_print_conditions: MutableList<AutoPrintCondition> = arrayListOf())
