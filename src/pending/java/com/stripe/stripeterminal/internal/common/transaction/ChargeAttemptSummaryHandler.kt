/*
 * Treats the charge-attempt summary as a pass-through state that, on entry, requests a move back
 * to EMPTY.
 */
package com.stripe.stripeterminal.internal.common.transaction

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Resets flow to empty.
 */
@Singleton internal class ChargeAttemptSummaryHandler @Inject constructor()
    : TransactionStateHandler(TransactionState.CHARGE_ATTEMPT_SUMMARY) {

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        transitionTo(TransactionState.EMPTY, "Transaction finished")
    }
}
