/*
 * On entering the cancelled state, stops the work of the state it came from, chosen by that
 * previous state, then sends the flow to EMPTY.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.DiscoveryController
import com.stripe.core.hardware.ReaderController
import com.stripe.core.readerupdate.UpdateInstaller
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stops whatever the cancelled state was doing, then resets the flow to empty.
 */
@Singleton internal class CancelledHandler @Inject constructor(
    private val discoveryController: DiscoveryController,
    private val readerController: ReaderController,
    private val updateInstaller: UpdateInstaller) : TransactionStateHandler(TransactionState.CANCELLED) {

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        // Tipping is stopped through its own call rather than the general reader cancel.
        if (from == TransactionState.TIPPING_SELECTION) {
            readerController.stopTippingSelection()
        } else if (from !in listOf(
                TransactionState.REMOVE,
                TransactionState.DISCOVER,
                TransactionState.CONNECT,
                TransactionState.DISCONNECT,
                TransactionState.READER_INFO,
                TransactionState.CHECK_FOR_UPDATE,
                TransactionState.INSTALL_UPDATES,
                TransactionState.START_SESSION,
            )
        ) {
            // Reached for any state not in the list, including a null from, so cancel() runs, for
            // example, on entry with no prior state.
            readerController.cancel()
        } else if (from == TransactionState.INSTALL_UPDATES) {
            // Only INSTALL_UPDATES reaches here among the listed states; the others skip reader
            // and installer cancels.
            updateInstaller.cancel()
        }

        // Runs independently of the branch above, so from DISCOVER the first block does nothing
        // and only stopDiscover is called.
        if (from in listOf(
                TransactionState.DISCOVER,
                TransactionState.CONNECT,
                TransactionState.DISCONNECT,
                TransactionState.READER_INFO,
            )
        ) {
            discoveryController.stopDiscover()
        }
        // Every path ends by moving to EMPTY, whatever was stopped.
        transitionTo(TransactionState.EMPTY, "Transaction cancelled")
    }
}
