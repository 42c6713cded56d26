/*
 * Holds a form reply: button number, defaulting to -1, and entered text, defaulting to empty.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxSiPayFormResponseModel(
    val buttonNumber: Int = -1,
    val inputText: String = "",
)
