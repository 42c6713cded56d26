/*
 * A text line setting with blank lines above and an optional split line below, extending TextFlag.
 */
package com.fensaren.data.printer.model

data class TextSetting(var blank_line_above: Int = 0,
                       var split_line_below: Boolean = false,
                       var text: String = "") : TextFlag()
