/*
 * One line of text to display, with optional size and colour strings that stay null when not
 * given.
 */
package com.fensaren.data.pay.pax_si.model

data class DisplayLine(
    val message: String,
    val textSize: String? = null,
    val textColor: String? = null,
)
