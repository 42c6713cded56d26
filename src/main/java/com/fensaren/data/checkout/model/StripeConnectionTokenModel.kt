/*
 * Holds a Stripe connection token with payment type, account, location and fee details; the
 * constants list the payment_type and fee type strings.
 */
package com.fensaren.data.checkout.model

const val stripe_payment_type_direct = "direct"
const val stripe_payment_type_destination = "destination"

const val stripe_application_fee_type_value = "value"
const val stripe_application_fee_type_percent = "percent"

/**
 * Only secret is a var, so it can be reassigned after parsing.
 */
data class StripeConnectionTokenModel(
    var secret: String?,
    val payment_type: String?,
    val account_id: String?,
    val location_id: String?,
    val application_fee_info: ApplicationFeeInfoModel?,
)
