/*
 * Device status model. deviceState is read from an integer through DeviceStateAdapter, and
 * screenId may be absent.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class DetailedStatusDetails(
    @SerializedName("ashrait_status")
    val ashraitStatus: String,
    @SerializedName("device_state")
    val deviceState: DeviceState,
    @SerializedName("screen_id")
    val screenId: Int? = null,
)
