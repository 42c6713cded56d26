/*
 * Holds one printable column: its text, font, alignment, optional indent and leading blank count.
 */
package com.fensaren.data.printer.model

data class PrintColumnModel(
    var content: String,
    var status: String,
    var indent_number: Int?,
    var font: PrintFontModel?,
    var alignment: String,
    var is_priority_change_column: Boolean,
    var pre_blank_space: Int = 0,
)
