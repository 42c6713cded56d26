/*
 * Fixed time limits for payment collection states: 30 seconds each for recoverable error summaries
 * and kernel processing, 60 for online processing.
 */
package com.stripe.core.paymentcollection

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Time limits for payment collection states.
 */
object PaymentCollectionStateTimeout {

    val RECOVERABLE_ERROR_SUMMARY_TIMEOUT: Duration = 30.seconds
    val KERNEL_PROCESSING_TIMEOUT: Duration = 30.seconds
    val ONLINE_PROCESSING_TIMEOUT: Duration = 60.seconds
}
