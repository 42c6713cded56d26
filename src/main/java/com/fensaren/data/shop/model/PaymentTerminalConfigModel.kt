package com.fensaren.data.shop.model

/**
 * port is kept as text. hasState defaults to true when omitted.
 */
data class PaymentTerminalConfigModel(
    val name: String,
    val brand: String,
    val connectType: String,
    val ip: String,
    val port: String,
    val terminalId: String? = null,
    val description: String? = null,
    val model: String? = null,
    val platform: String? = null,
    val method: String? = null,
    val hasState: Boolean = true,
)
