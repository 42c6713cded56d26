/*
 * Holds the status string of a polled Stripe payment result.
 */
package com.fensaren.data.checkout.model

class PollingStripePayResultModel(
    val status: String
) {
}
