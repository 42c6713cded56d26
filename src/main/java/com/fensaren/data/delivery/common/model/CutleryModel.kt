/*
 * A single flag for whether cutlery is needed, read from the JSON key is_need.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class CutleryModel(
    //是否需要餐具
    @SerializedName("is_need")
    val isNeed: Boolean
)
