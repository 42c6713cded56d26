/*
 * On entering START_SESSION from EMPTY, starts a reader session with the connected device. If the
 * data, its connection summary or its device is null, or entry came from elsewhere, no session
 * starts.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class SessionHandler @Inject constructor(
    private val readerController: ReaderController,
) : TransactionStateHandler(TransactionState.START_SESSION) {

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        if (from == TransactionState.EMPTY) {
            current?.connectionSummary?.device?.let { device ->
                readerController.startSession(device)
            }
        }
    }
}
