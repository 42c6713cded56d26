/*
 * Maps the shift state from JSON with Gson. An explicit JSON null leaves haveOnGoingShift null
 * rather than false.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class OngoingShiftModel(
    @SerializedName("have_on_going_shift")
    val haveOnGoingShift: Boolean? = false,
    @SerializedName("shift_feature_status")
    val shiftFeatureStatus: String = "",
)
