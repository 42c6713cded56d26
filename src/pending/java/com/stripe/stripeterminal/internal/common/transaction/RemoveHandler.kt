/*
 * Handles the REMOVE state, which waits for the card to leave the reader. The base class never
 * cancels this state. Updates go either to DISCONNECT or, once no card is present, back to EMPTY.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController
import com.stripe.core.readerconnection.ConnectionState
import com.stripe.jvmcore.hardware.emv.CardStatus

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class RemoveHandler @Inject constructor(
    private val readerController: ReaderController,
) : TransactionStateHandler(TransactionState.REMOVE) {

    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        val isNoCard = data.cardStatus == CardStatus.NO_CARD

        // Disconnecting is checked first, so it wins even when the card is already gone.
        if (data.connectionSummary?.state == ConnectionState.DISCONNECTING) {
            transitionTo(TransactionState.DISCONNECT)
        } else if (isNoCard) {
            transitionTo(TransactionState.EMPTY, "Card removed, transaction already cancelled")
        }
    }
}
