package com.stripe.core.hardware.emv

import com.stripe.jvmcore.hardware.emv.CardStatus
import com.stripe.jvmcore.hardware.emv.CheckForCardBehavior
import com.stripe.jvmcore.hardware.emv.TransactionResult
import com.stripe.jvmcore.hardware.emv.TransactionType

import javax.inject.Inject

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Answers the kernel's auth request itself instead of waiting for an online response.
 */
class KernelAuthNoResponseDelegate @Inject constructor() : KernelAuthDelegate() {
    /**
     * Set once the auth request reached the listener. Only reset clears it.
     */
    var authReceived: Boolean = false
    /**
     * The returned deferred is already cancelled, so awaiting it throws CancellationException.
     */
    override fun handleAuthResponse(
        automator: KernelAutomator,
        tlvBlob: String,
    ): Deferred<TransactionResult> {
        // No auth response is expected here,
        // so just create a deferred and cancel it.
        return CompletableDeferred<TransactionResult>().apply { cancel() }
    }

    override fun handleAuthRequest(
        kernelAutomator: KernelAutomator,
        tlvBlob: String,
        callbackInterface: CombinedKernelInterface,
        transactionType: TransactionType,
        tag: String,
    ) {

        kernelAutomator.doHandleAuthRequest(
            tlvBlob,
            callbackInterface,
            transactionType,
            tag,
        ) {
            // Send the auth response to the kernel right away so
            // the kernel will be able proceed with its transaction.
            kernelAutomator.kernelController.sendAuthResponse("8A023035")
            authReceived = true
        }
    }

    override fun handleFinalData(tlvBlob: String) {
        // Do nothing
    }

    override fun handleResult(
        kernelAutomator: KernelAutomator,
        result: TransactionResult.Result,
    ) {
        // A removed card is reported as a card status, never as a transaction result.
        if (result == TransactionResult.Result.ICC_CARD_REMOVED) {
            kernelAutomator.handleCardStatus(CardStatus.NO_CARD)
        } else if (!authReceived) {
            kernelAutomator.transactionListener.handleTransactionResult(
                TransactionResult(
                    result,
                    null,
                ),
            )
        }

        // Idles the card for every result, before the optional card-removal poll.
        kernelAutomator.idleCard()

        val connectedReader = kernelAutomator.connectedReaderProvider.get()

        // If it has been told to poll for card removal, check for an inserted card.
        if (connectedReader?.checkForCardBehavior == CheckForCardBehavior.POLL_FOR_CARD_REMOVAL) {
            kernelAutomator.checkForInsertedCard()
        }
    }

    override fun cancel() {
        // Do nothing: no deferredResult to worry about
    }

    override fun reset() {
        authReceived = false
    }
}
