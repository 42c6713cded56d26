/*
 * Holds one discount setting whose value is kept as text, whatever its type.
 */
package com.fensaren.data.shop.model

data class SpecialDiscountSettingModel(
    val name: String,
    val type: String,
    val value: String
)
