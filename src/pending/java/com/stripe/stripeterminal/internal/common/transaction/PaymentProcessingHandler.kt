/*
 * Drives the payment-processing step of the transaction state machine by mapping each application
 * data update to the next state. It checks in a fixed priority order: a pending confirmation leads
 * to a selection state, card processing means wait, and a payment, an error or a missing card each
 * lead to PAYMENT_COMPLETE. Entering the state runs the same check on the current data, so an
 * outcome already present at entry is acted on at once.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.jvmcore.hardware.emv.CardStatus
import com.stripe.jvmcore.hardware.emv.Confirmation

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class PaymentProcessingHandler @Inject constructor() :
    TransactionStateHandler(TransactionState.PAYMENT_PROCESSING) {

    /**
     * Order decides ties. A summary with both hasPayment and an error ends as "Collected
     * successfully" because the payment check comes first. CARD_PROCESSING with a payment present
     * still waits, since the card check is earlier.
     */
    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        val hasConfirmation = data.summary?.confirmation != null
        val isCardProcessing = data.cardStatus == CardStatus.CARD_PROCESSING
        val isNoCard = data.cardStatus == CardStatus.NO_CARD
        val hasPayment = data.summary?.hasPayment == true
        val hasError = data.summary?.error != null

        if (hasConfirmation) {
            // Confirmation is required, transition to the appropriate state
            val confirmation = data.summary?.confirmation
            // This has no else branch, so a confirmation matching none of the three types leaves
            // the state unchanged.
            when (confirmation) {
                is Confirmation.ApplicationSelection -> {
                    transitionTo(TransactionState.APPLICATION_SELECTION, "Application selection confirmation requested")
                }
                is Confirmation.AccountSelection -> {
                    transitionTo(TransactionState.ACCOUNT_SELECTION, "Account selection confirmation requested")
                }
                is Confirmation.LanguageSelection -> {
                    transitionTo(TransactionState.LANGUAGE_SELECTION, "Language selection confirmation requested")
                }
            }
        } else if (isCardProcessing) {
            // Wait for the card to finish processing
            LOGGER.d("Waiting for card to finish processing")
        } else if (hasPayment) {
            // Payment completed successfully
            transitionTo(TransactionState.PAYMENT_COMPLETE, "Collected successfully")
        } else if (hasError) {
            // Payment failed
            transitionTo(TransactionState.PAYMENT_COMPLETE, "Failed to collect: ${data.summary?.error}")
        } else if (isNoCard) {
            // Card was removed too soon
            transitionTo(TransactionState.PAYMENT_COMPLETE, "Card removed too soon")
        }
    }

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        // The same data is passed as old and new, which this handler ignores. Calling directly
        // skips the base onUpdate cancel check.
        current?.let { onApplicationDataUpdate(it, it) }
    }
}
