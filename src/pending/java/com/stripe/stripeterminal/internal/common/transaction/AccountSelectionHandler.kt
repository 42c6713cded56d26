package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.jvmcore.hardware.emv.Confirmation
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Moves on to payment processing once account selection is no longer pending.
 */
@Singleton internal class AccountSelectionHandler @Inject constructor()
    : TransactionStateHandler(TransactionState.ACCOUNT_SELECTION) {

    override fun onApplicationDataUpdate(new: ApplicationData, old: ApplicationData?) {
        // A null summary also counts as no pending account selection, so it moves on.
        if (new.summary?.confirmation !is Confirmation.AccountSelection) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Account selected")
        }
    }
}
