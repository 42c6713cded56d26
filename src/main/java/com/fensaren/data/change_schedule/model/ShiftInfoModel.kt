/*
 * Groups shift items under one currency with a feature status string; Gson reads the JSON key
 * shift_feature_status into the camelCase property.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class ShiftInfoModel(
    val currency: String? = "",
    val items: List<ShiftInfoItemModel>?=null,
    @SerializedName("shift_feature_status")
    val shiftFeatureStatus: String = ""
)
