/*
 * Connection details for a payment terminal, plus brand name constants and a list of brands
 * counted as having state.
 */
package com.fensaren.data.shop.model

/**
 * Name, brand, connection type, IP and port are required; the other fields default to null, and
 * hasState defaults to true.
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

const val payment_terminal_brand_dejavoo = "Dejavoo"
const val payment_terminal_brand_dime = "Dime"
const val payment_terminal_brand_pax = "Pax"
const val payment_terminal_brand_stripe = "Stripe"
const val payment_terminal_brand_ghl = "GHL"
const val payment_terminal_brand_rm = "RM"
const val payment_terminal_brand_walLee = "WalLee"
const val payment_terminal_brand_adyen = "Adyen"
const val payment_terminal_brand_ady = "Ady"
/**
 * Holds only the Pax and Dejavoo strings, so a check with contains matches those exact,
 * case-sensitive values.
 */
val hasStatePaymentTerminalBrandList = listOf<String>(
    payment_terminal_brand_pax,
    payment_terminal_brand_dejavoo,
)
