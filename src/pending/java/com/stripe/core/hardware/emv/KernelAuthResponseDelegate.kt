/*
 * Handles transactions where the kernel waits for an online authorization response and the outcome
 * is delivered through a deferred. The expected order is handleAuthRequest, handleAuthResponse,
 * handleFinalData, then handleResult. handleAuthRequest enters the AUTH phase, and
 * handleAuthResponse leaves it, sends the response TLV to the kernel and opens a new pending
 * deferred. handleResult completes that deferred with the result and the stored final TLV, or
 * reports straight to the transaction listener when none is pending. cancel and reset drop the
 * pending deferred.
 */
package com.stripe.core.hardware.emv

import com.stripe.jvmcore.hardware.emv.CardStatus
import com.stripe.jvmcore.hardware.emv.CheckForCardBehavior
import com.stripe.jvmcore.hardware.emv.Phase
import com.stripe.jvmcore.hardware.emv.TransactionResult
import com.stripe.jvmcore.hardware.emv.TransactionType

import javax.inject.Inject

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class KernelAuthResponseDelegate @Inject constructor() : KernelAuthDelegate() {
    /**
     * At most one deferred is pending; it is non-null only between an auth response and the next
     * result, cancel or reset.
     */
    private var deferredResult: CompletableDeferred<TransactionResult>? = null
    /**
     * Stays set after handleResult and is cleared only by reset.
     */
    private var finalTlvBlob: String = ""
    override fun handleAuthResponse(
        automator: KernelAutomator,
        tlvBlob: String,
    ): Deferred<TransactionResult> {
        // Authorization received, leave the auth phase
        automator.currentPhase = Phase.NONE
        // Auth completed, send the tlv back to the kernel
        automator.kernelController.sendAuthResponse(tlvBlob)
        // Cancel older CompletableDeferred
        deferredResult?.cancel()
        // A new deferred is created for each response, so a caller awaiting an earlier one gets a
        // cancellation instead of a result.
        val deferred = CompletableDeferred<TransactionResult>()
        deferredResult = deferred
        return deferred
    }

    override fun handleAuthRequest(
        kernelAutomator: KernelAutomator,
        tlvBlob: String,
        callbackInterface: CombinedKernelInterface,
        transactionType: TransactionType,
        tag: String,
    ) = kernelAutomator.doHandleAuthRequest(
        tlvBlob,
        callbackInterface,
        transactionType,
        tag,
        { currentPhase = Phase.AUTH },
    )

    override fun handleFinalData(tlvBlob: String) {
        // Final data that arrives while no response is pending is ignored, so it cannot attach to
        // a later result.
        if (deferredResult != null) {
            finalTlvBlob = tlvBlob
        }
    }

    override fun handleResult(kernelAutomator: KernelAutomator, result: TransactionResult.Result) {
        if (result == TransactionResult.Result.ICC_CARD_REMOVED) {
            kernelAutomator.handleCardStatus(CardStatus.NO_CARD)
        }
        kernelAutomator.idleCard()
        var uploadFailed = false
        // With a deferred pending, the awaiting caller receives TransactionResult(result,
        // finalTlvBlob) and the flag set here keeps the listener from also being told.
        deferredResult?.let {
            it.complete(TransactionResult(result, finalTlvBlob))
            deferredResult = null
            uploadFailed = true
        }
        // With none pending, a result such as DEVICE_FAILURE goes to the listener as
        // TransactionResult(DEVICE_FAILURE, null), while ICC_CARD_REMOVED only triggers the
        // NO_CARD status set above.
        if (!uploadFailed && result != TransactionResult.Result.ICC_CARD_REMOVED) {
            kernelAutomator.transactionListener.handleTransactionResult(TransactionResult(result, null))
        }

        val connectedReader = kernelAutomator.connectedReaderProvider.get()

        // If it has been told to poll for card removal, check for an inserted card.
        if (connectedReader?.checkForCardBehavior == CheckForCardBehavior.POLL_FOR_CARD_REMOVAL) {
            // Polling runs after the card is idled and the result is delivered, and only when the
            // connected reader asks for removal polling.
            kernelAutomator.checkForInsertedCard()
        }
    }

    override fun cancel() {
        // Cancel completable deferred
        deferredResult?.cancel()
        deferredResult = null
    }

    override fun reset() {
        // Cancel old deferred
        deferredResult?.cancel()
        deferredResult = null
        // Unlike cancel, reset also clears the stored final data for the next transaction.
        finalTlvBlob = ""
    }
}
