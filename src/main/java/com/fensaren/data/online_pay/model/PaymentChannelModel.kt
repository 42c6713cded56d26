/*
 * Describes one payment channel for Gson; only methodId is renamed from its JSON key, and the
 * others map by their own names.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

data class PaymentChannelModel(
    val icon: String? = "",
    val languageCode: String? = "",
    val logo: String? = "",
    @SerializedName("method_id")
    val methodId: String? = "",
    val name: String? = "",
    val platform: String? = ""
)
