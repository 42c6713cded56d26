package com.stripe.core.paymentcollection

import com.stripe.core.paymentcollection.metrics.PinEntryFailureReason

/**
 * Represents the state of PIN entry for Mag Stripe payments.
 */
sealed class MagStripePinStatus {
    /**
     * PIN still has to be collected.
     */
    object ToCollect : MagStripePinStatus()

    /**
     * PIN was collected.
     */
    object Collected : MagStripePinStatus()

    /**
     * PIN entry failed for the given reason.
     */
    data class Failed(val reason: PinEntryFailureReason) : MagStripePinStatus()

    /**
     * PIN entry was bypassed.
     */
    object Bypassed : MagStripePinStatus()

    /**
     * PIN is not needed.
     */
    object NotNeeded : MagStripePinStatus()
}
