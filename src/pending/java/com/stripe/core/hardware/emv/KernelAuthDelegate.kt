/*
 * Handles the authorization steps of a kernel transaction on behalf of a KernelAutomator, with
 * subclasses deciding whether an online auth response is awaited. The shared helper
 * doHandleAuthRequest parses the request TLV and picks the interface type from its entry mode. It
 * then sends an AuthRequest to the automator's transaction listener and runs the subclass's
 * onSuccess hook. On a parse failure or an unknown entry mode, it reports DEVICE_FAILURE, cancels
 * the callback interface and skips onSuccess.
 */
package com.stripe.core.hardware.emv

import com.stripe.core.stripeterminal.log.AndroidLog
import com.stripe.jvmcore.hardware.emv.InterfaceType
import com.stripe.jvmcore.hardware.emv.TlvMap.Companion.toTlvMap
import com.stripe.jvmcore.hardware.emv.TransactionResult
import com.stripe.jvmcore.hardware.emv.TransactionType

import kotlinx.coroutines.Deferred

abstract class KernelAuthDelegate {

    /**
     * Returns the deferred outcome of the transaction once an auth response arrives; a subclass
     * may return an already cancelled deferred when it expects no response.
     */
    abstract fun handleAuthResponse(
        automator: KernelAutomator,
        tlvBlob: String,
    ): Deferred<TransactionResult>

    /**
     * @param transactionType the current type of the transaction
     */
    abstract fun handleAuthRequest(
        kernelAutomator: KernelAutomator,
        tlvBlob: String,
        callbackInterface: CombinedKernelInterface,
        transactionType: TransactionType,
        tag: String,
    )

    abstract fun handleResult(
        kernelAutomator: KernelAutomator,
        result: TransactionResult.Result,
    )
    /**
     * Receives the kernel's final TLV data, which a subclass may keep for the result it reports.
     */
    abstract fun handleFinalData(tlvBlob: String)

    abstract fun cancel()

    /**
     * Clears per-transaction state so the delegate can be reused for the next transaction.
     */
    abstract fun reset()

    /**
     * Parses the auth request TLV blob and forwards it to the transaction listener.
     *
     * @param onSuccess lambda called once the auth request has been passed to the transaction listener
     */
    fun KernelAutomator.doHandleAuthRequest(
        tlvBlob: String,
        callbackInterface: CombinedKernelInterface,
        transactionType: TransactionType,
        tag: String,
        onSuccess: KernelAutomator.() -> Unit = {},
    ) {
        // toTlvMap yields null for an unparseable blob, and inside with the null check tests that
        // map.
        with(tlvBlob.toTlvMap()) {
            if (this == null) {
                AndroidLog.w(tag, "EMV blob was unable to be parsed")
                sendTransactionFailure(callbackInterface)
                return
            }

            // The value under tag 9F39 selects the interface: "05" maps to CONTACT, and "07" or
            // "91" map to CONTACTLESS.
            val entryMode = get("9F39")
            val interfaceType = when (entryMode) {
                "05" -> InterfaceType.CONTACT
                "07", "91" -> InterfaceType.CONTACTLESS
                else -> {
                    AndroidLog.w(tag, "Received unknown entry mode of $entryMode")
                    // Returning the Unit result of sendTransactionFailure leaves the whole helper,
                    // so no AuthRequest is sent.
                    return sendTransactionFailure(callbackInterface)
                }
            }

            transactionListener.handleAuthRequest(
                AuthRequest(
                    transactionType = transactionType,
                    interfaceType = interfaceType,
                    sourceType = sourceType,
                    tlv = tlvBlob,
                    callbackInterface = callbackInterface,
                ),
            )
            // Runs with the automator as receiver, and only after the listener has been given the
            // request.
            onSuccess()
        }
    }

    /**
     * Reports a device failure to the transaction listener and cancels the callback interface.
     */
    private fun KernelAutomator.sendTransactionFailure(callbackInterface: CombinedKernelInterface) {
        transactionListener.handleTransactionResult(
            TransactionResult(
                result = TransactionResult.Result.DEVICE_FAILURE,
                tlvData = null,
            ),
        )
        // The failure is reported to the listener before the kernel callback is cancelled.
        callbackInterface.cancel()
    }
}
