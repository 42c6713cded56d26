/*
 * Tip settings: an enable switch read from the JSON key "enable", plus tip ratios.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class TipsSettingModel(
    @SerializedName("enable") val enable: Boolean = false,
    val ratios: List<TipsSettingRatioModel>?
)
