package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/** How many values of an option may be chosen. */
data class ChooseLimitModel(
    @SerializedName("min_choose")
    val minChoose: Int = 0,
    @SerializedName("max_choose")
    val maxChoose: Int = 0,
)
