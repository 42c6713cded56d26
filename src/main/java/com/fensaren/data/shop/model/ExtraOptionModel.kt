/*
 * Gson maps option_id and choose_limit onto optionId and chooseLimit; every field is declared
 * non-null.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class ExtraOptionModel(
    @SerializedName("option_id")
    val optionId: String,
    val name: Map<String, String>,
    val values: List<ExtraOptionValueModel>,
    @SerializedName("choose_limit")
    val chooseLimit: ChooseLimitModel,
)
