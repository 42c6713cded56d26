/*
 * Leaves the application-selection state for payment processing on the first update whose summary
 * no longer asks for application selection.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.jvmcore.hardware.emv.Confirmation
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Moves on to payment processing once application selection is no longer pending.
 */
@Singleton internal class ApplicationSelectionHandler @Inject constructor()
    : TransactionStateHandler(TransactionState.APPLICATION_SELECTION) {

    override fun onApplicationDataUpdate(new: ApplicationData, old: ApplicationData?) {
        // A null summary or confirmation also fails the is-check, so it triggers the move as well.
        if (new.summary?.confirmation !is Confirmation.ApplicationSelection) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Application selected")
        }
    }
}
