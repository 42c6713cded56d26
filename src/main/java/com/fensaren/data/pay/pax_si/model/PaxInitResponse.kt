/*
 * Holds the details of a PAX device and its payment app; every field is required.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxInitResponse(
    val sn: String,
    val name: String,
    val model: String,
    val appName: String,
    val appVersion: String,
)
