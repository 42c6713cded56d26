package com.stripe.core.hardware.paymentcollection

/**
 * Contains data about a recoverable error to display to the customer or business.
 *
 * @property callToAction The [RecoverableError] that occurred
 *
 *  @property enableCustomerCancellation Whether customer cancellation is enabled.
 */
internal data class RecoverableErrorModel(
  val callToAction: RecoverableError,
  val enableCustomerCancellation: Boolean,
)
