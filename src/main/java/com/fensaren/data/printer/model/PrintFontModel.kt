/*
 * Font style for printed text: a required bold flag and a nullable size.
 */
package com.fensaren.data.printer.model

data class PrintFontModel(
    var is_bold: Boolean,
    var size: String?
)
