/*
 * Two flags sent through Gson under snake_case keys, requesting simulated card entry and forced
 * online approval.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class SimulationDetails(
    @SerializedName("card_entry_simulation")
    val cardEntrySimulation: Boolean,
    @SerializedName("force_online_approval")
    val forceOnlineApproval: Boolean
)
