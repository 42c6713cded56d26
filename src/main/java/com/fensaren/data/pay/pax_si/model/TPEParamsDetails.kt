/*
 * Holds a terminal's configuration and status snapshot for Gson. Each property maps to a
 * snake_case JSON key through @SerializedName, so renaming a Kotlin property leaves the JSON
 * unchanged.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * No property has a default value. Because of the adapter on TerminalType, terminalType appears in
 * JSON as an integer code such as 22 or 25.
 */
data class TPEParamsDetails(
    @SerializedName("app_running_time_seconds")
    val appRunningTimeSeconds: Long,

    @SerializedName("app_version")
    val appVersion: String,

    @SerializedName("auto_broadcast_hour")
    val autoBroadcastHour: String,

    @SerializedName("country_code")
    val countryCode: Int,

    @SerializedName("currency_code")
    val currencyCode: Int,

    @SerializedName("device_serial_number")
    val deviceSerialNumber: String,

    @SerializedName("language")
    val language: Language,

    @SerializedName("last_broadcast_date")
    val lastBroadcastDate: String,

    @SerializedName("last_broadcast_file_number")
    val lastBroadcastFileNumber: Int,

    @SerializedName("merchant_name")
    val merchantName: String,

    @SerializedName("terminal_number")
    val terminalNumber: String,

    @SerializedName("terminal_type")
    val terminalType: TerminalType
)
