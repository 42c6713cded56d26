/*
 * One tip option with ratio, value and text, whose constructor defaults are empty strings.
 */
package com.fensaren.data.shop.model

data class TipsSettingRatioModel(
    val ratio: String? = "",
    val value: String? = "",
    val text: String? = ""
)
