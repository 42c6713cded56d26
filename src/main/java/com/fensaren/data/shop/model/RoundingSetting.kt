/*
 * Mutable pair of rounding rule and unit strings, both defaulting to empty.
 */
package com.fensaren.data.shop.model

data class RoundingSetting (
    var rule: String = "",
    var unit: String = ""
)
