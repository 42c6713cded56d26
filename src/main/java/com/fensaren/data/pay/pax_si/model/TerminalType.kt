/*
 * Lists the supported terminal types, each paired with the integer code used in JSON and a
 * readable description.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

/**
 * The adapter makes Gson use value rather than the enum constant name.
 */
@JsonAdapter(TerminalTypeAdapter::class)
enum class TerminalType(val value: Int, val description: String) {
    ATTENDED_POS_WITH_ONLINE_OFFLINE(
        value = 22,
        description = "Merchant Attended POS with Online and Offline Capability"
    ),
    UNATTENDED_POS_WITH_ONLINE_OFFLINE(
        value = 25,
        description = "Merchant Unattended POS with Online and Offline Capability"
    )
}
