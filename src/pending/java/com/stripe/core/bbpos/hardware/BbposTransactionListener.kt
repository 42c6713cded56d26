/*
 * Turns BBPOS SDK callbacks raised during a card transaction into calls on the EMV kernel
 * interface, the magstripe listener, the reader status listener and, for cancelled or timed-out
 * transactions, the reader controller. Several constructor arguments are only handed up to
 * BbposControllerListener, and the class keeps no mutable state of its own. Display-text callbacks
 * may report a kernel result or card status first, then pass a reader display message to the
 * status listener. Check-card and transaction results always reach the status listener before the
 * kernel or magstripe path. Where the kernel is reset, the reset comes after the status listener
 * has been notified.
 */
package com.stripe.core.bbpos.hardware

import androidx.annotation.VisibleForTesting
import com.stripe.bbpos.sdk.CardData
import com.stripe.bbpos.sdk.CheckCardMode
import com.stripe.bbpos.sdk.CheckCardResult
import com.stripe.bbpos.sdk.DisplayText
import com.stripe.bbpos.sdk.PinData
import com.stripe.bbpos.sdk.PinEntryResult
import com.stripe.bbpos.sdk.PinEntrySource
import com.stripe.core.bbpos.hardware.api.AmountInputResult
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter
import com.stripe.core.bbpos.hardware.emv.CheckCardModeConverter
import com.stripe.core.featureflag.dagger.DebugLogsShouldBeSentToSplunk
import com.stripe.core.hardware.Reader
import com.stripe.core.hardware.dagger.BluetoothUsbPinPadReaders
import com.stripe.core.hardware.emv.CombinedKernelInterface
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.core.hardware.tipping.LegacyNoTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelectionFailure
import com.stripe.core.hardware.tipping.TippingSelectionFailureReason
import com.stripe.jvmcore.hardware.emv.CardStatus
import com.stripe.jvmcore.hardware.emv.CheckForCardBehavior
import com.stripe.jvmcore.hardware.emv.ConfigurationListener
import com.stripe.jvmcore.hardware.emv.Confirmation
import com.stripe.jvmcore.hardware.emv.TransactionResult
import com.stripe.jvmcore.hardware.magstripe.MagStripeReadFailure
import com.stripe.jvmcore.hardware.magstripe.MagStripeReadSuccess
import com.stripe.jvmcore.hardware.magstripe.MagstripeTransactionListener
import com.stripe.jvmcore.hardware.status.BbposTamper
import com.stripe.jvmcore.hardware.status.ReaderDisplayMessage
import com.stripe.jvmcore.hardware.status.ReaderEvent
import com.stripe.jvmcore.logging.terminal.log.Log
import dagger.Lazy
import javax.inject.Provider

/**
 * Receives the BBPOS SDK callbacks fired throughout a transaction and forwards them to the
 * appropriate listeners.
 */
internal class BbposTransactionListener(
    private val readerController: Lazy<BbposReaderController>,
    private val magstripeListener: MagstripeTransactionListener,
    private val kernelInterface: CombinedKernelInterface,
    configurationListener: ConfigurationListener,
    private val readerStatusListener: ReaderStatusListener,
    private val connectedReaderProvider: Provider<Reader?>,
    bbposReaderInfoFactory: BbposReaderInfoFactory,
    discoveryFilter: BbposBluetoothDiscoveryFilter,
    @DebugLogsShouldBeSentToSplunk
    debugLogsShouldBeSentToSplunk: Provider<Boolean>,
) : BbposControllerListener(
    readerStatusListener,
    configurationListener,
    bbposReaderInfoFactory,
    discoveryFilter,
    debugLogsShouldBeSentToSplunk,
) {

    /**
     * Maps only NO_CARD and INSERTED_CARD to reader events; every other type, including NOT_ICC,
     * produces no event. onReturnCheckCardResult calls it before its own branching, so the status
     * listener sees card presence change before the kernel or magstripe listener does.
     */
    @VisibleForTesting
    fun notifyReaderStatusListener(checkCardResult: CheckCardResult.Type) {
        when (checkCardResult) {
            CheckCardResult.Type.NO_CARD -> readerStatusListener.handleReaderEvent(
                ReaderEvent.CARD_REMOVED
            )
            CheckCardResult.Type.INSERTED_CARD -> readerStatusListener.handleReaderEvent(
                ReaderEvent.CARD_INSERTED
            )

            else -> {
                // return, no status change is needed
            }
        }
    }

    /**
     * Tamper reports are dropped here and reach no listener.
     */
    override fun onDeviceTampered(bbposTamper: BbposTamper) {
        // do nothing
    }

    /**
     * Only the asterisk count reaches the kernel; unmaskedDigits is not passed on.
     */
    override fun onRequestDisplayAsterisk(unmaskedDigits: String, numOfAsterisk: Int) {
        kernelInterface.handlePinDisplayUpdate(numOfAsterisk)
    }

    @Suppress("ComplexMethod")
    override fun onRequestDisplayText(displayText: DisplayText, displayTextLanguage: String) {
        LOGGER.i("onRequestDisplayText $displayText")
        val message = when (displayText) {
            DisplayText.CTL_TRANSACTION_LIMIT_EXCEEDED -> {
                kernelInterface.handleResult(TransactionResult.Result.CONTACTLESS_LIMIT_EXCEEDED)
                ReaderDisplayMessage.TRY_ANOTHER_CARD
            }
            DisplayText.PROCESSING -> {
                // PROCESSING marks the card as inserted before telling the kernel it is
                // processing, and shows no message.
                readerStatusListener.handleReaderEvent(ReaderEvent.CARD_INSERTED)
                kernelInterface.handleCardStatus(CardStatus.CARD_PROCESSING)
                null
            }
            DisplayText.NOT_ICC_CARD -> {
                kernelInterface.handleCardStatus(CardStatus.CARD_NOT_WORKING)
                ReaderDisplayMessage.TRY_ANOTHER_READ_METHOD
            }
            DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE -> {
                kernelInterface.handleResult(TransactionResult.Result.CHECK_MOBILE_DEVICE)
                ReaderDisplayMessage.CHECK_MOBILE_DEVICE
            }
            DisplayText.INSERT_OR_SWIPE_CARD -> {
                kernelInterface.handleResult(TransactionResult.Result.INSERT_OR_SWIPE_REQUIRED)
                ReaderDisplayMessage.INSERT_OR_SWIPE_CARD
            }
            DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD -> {
                // With no connected reader, or firmware that cannot handle selection, the kernel
                // gets nothing. No message is shown in any of these cases.
                connectedReaderProvider.get()?.let { connectedReader ->
                    if (connectedReader.firmwareCanHandleSelection) {
                        kernelInterface.handleResult(
                            TransactionResult.Result.INSERT_OR_SWIPE_REQUIRED
                        )
                    }
                }
                null
            }
            DisplayText.CTL_NO_EMV_APPS -> {
                kernelInterface.handleResult(TransactionResult.Result.INSERT_OR_SWIPE_REQUIRED)
                ReaderDisplayMessage.TRY_ANOTHER_READ_METHOD
            }
            DisplayText.NO_EMV_APPS -> {
                val connectedReader = connectedReaderProvider.get()
                // The three Wisepad3 reader types get TRY_ANOTHER_CARD; any other reader, or a
                // null one, gets SWIPE_CARD.
                val noEmvAppsMessage = if (
                    connectedReader is Reader.BluetoothReader.Wisepad3Reader ||
                    connectedReader is Reader.UsbReader.Wisepad3Reader ||
                    connectedReader is Reader.UsbReader.Wisepad3SReader
                ) {
                    ReaderDisplayMessage.TRY_ANOTHER_CARD
                } else {
                    ReaderDisplayMessage.SWIPE_CARD
                }
                kernelInterface.handleResult(TransactionResult.Result.EMPTY_CANDIDATE_LIST)
                noEmvAppsMessage
            }
            DisplayText.MULTIPLE_CARDS_DETECTED -> {
                kernelInterface.handleResult(TransactionResult.Result.MULTIPLE_CARDS_DETECTED)
                ReaderDisplayMessage.MULTIPLE_CONTACTLESS_CARDS_DETECTED
            }
            // From here to the else branch, texts only choose a message and never touch the
            // kernel.
            DisplayText.INSERT_CARD -> {
                ReaderDisplayMessage.INSERT_CARD
            }
            DisplayText.USE_MAG_STRIPE -> {
                ReaderDisplayMessage.SWIPE_CARD
            }
            DisplayText.PRESENT_CARD_AGAIN -> {
                ReaderDisplayMessage.RETRY_CARD
            }
            DisplayText.REMOVE_CARD -> {
                ReaderDisplayMessage.REMOVE_CARD
            }
            DisplayText.NOT_ACCEPTED -> {
                ReaderDisplayMessage.TRY_ANOTHER_CARD
            }
            DisplayText.CTL_APP_NOT_SUPPORTED -> {
                ReaderDisplayMessage.TRY_ANOTHER_READ_METHOD
            }
            else -> {
                null
            }
        }

        message?.let {
            readerStatusListener.handleReaderDisplayMessage(it)
        }

        if (displayText == DisplayText.PRESENT_CARD_AGAIN) {
            // Once the read has failed, reset the kernel state; this is done after
            // notifying the reader status listener.
            kernelInterface.reset()
        }
    }

    override fun onRequestFinalConfirm() {
        LOGGER.i("onRequestFinalConfirm")
        kernelInterface.handleFinalConfirmationRequest()
    }

    /**
     * An empty TLV is dropped, so the kernel never receives an empty auth request.
     */
    override fun onRequestOnlineProcess(tlv: String) {
        LOGGER.i("onRequestOnlineProcess")
        if (tlv.isNotEmpty()) {
            kernelInterface.handleAuthRequest(tlv)
        }
    }

    /**
     * The PIN entry source is only logged; the kernel request carries no source.
     */
    override fun onRequestPinEntry(pinEntrySource: PinEntrySource) {
        LOGGER.i("onRequestPinEntry $pinEntrySource")
        kernelInterface.handlePinEntryRequest()
    }

    /**
     * The kernel is told before the status listener; onRequestSelectApplication follows the same
     * order.
     */
    override fun onRequestSelectAccountType() {
        LOGGER.i("onRequestSelectAccountType")
        kernelInterface.handleAccountTypeSelectionRequest()
        readerStatusListener.handleAccountTypeSelectionRequest()
    }

    override fun onRequestSelectApplication(appList: List<String>) {
        LOGGER.i("onRequestSelectApplication")
        kernelInterface.handleApplicationSelectionRequest(appList)
        readerStatusListener.handleApplicationSelectionRequest()
    }

    @BluetoothUsbPinPadReaders
    override fun onReturnAmount(result: AmountInputResult, data: Map<String, String>) {
        LOGGER.i("onReturnAmount amountInputResult: $result, data: $data")
        when (result) {
            AmountInputResult.SUCCESS -> {
                readerStatusListener.handleTipSelectionResult(
                    if (data.isNotEmpty()) {
                        // Non-digits are stripped before parsing. For example, "1.50" becomes
                        // "150", giving LegacyTipSelected(150). A missing key, or a value with no
                        // digits such as "", gives CALLBACK_NO_TIP_AMOUNT. An empty map gives
                        // CALLBACK_NO_DATA.
                        data["tipsAmount"]?.filter { it.isDigit() }?.toLongOrNull()?.let {
                            LegacyTipSelected(it)
                        } ?: LegacyTipSelectionFailure(
                            TippingSelectionFailureReason.CALLBACK_NO_TIP_AMOUNT
                        )
                    } else {
                        LegacyTipSelectionFailure(TippingSelectionFailureReason.CALLBACK_NO_DATA)
                    }
                )
            }
            AmountInputResult.CANCEL -> readerStatusListener.handleTipSelectionResult(
                LegacyNoTipSelected
            )
            AmountInputResult.TIMEOUT -> readerStatusListener.handleTipSelectionResult(
                LegacyTipSelectionFailure(TippingSelectionFailureReason.TIMEOUT)
            )
            AmountInputResult.INVALID_AMOUNT -> readerStatusListener.handleTipSelectionResult(
                LegacyTipSelectionFailure(TippingSelectionFailureReason.INVALID_AMOUNT)
            )
            else -> {}
        }
    }

    /**
     * Batch data takes the same path as reversal data: non-empty TLV goes to handleFinalData.
     */
    override fun onReturnBatchData(tlv: String) {
        LOGGER.i("onReturnBatchData")
        if (tlv.isNotEmpty()) {
            kernelInterface.handleFinalData(tlv)
        }
    }

    /**
     * Cancellation is reported even when isSuccess is false, and the kernel is reset afterwards
     * either way.
     */
    override fun onReturnCancelCheckCardResult(isSuccess: Boolean) {
        LOGGER.i("onReturnCancelCheckCardResult $isSuccess")
        readerStatusListener.handleCancellation()
        kernelInterface.reset()
    }

    @Suppress("ComplexMethod")
    override fun onReturnCheckCardResult(
        checkCardResult: CheckCardResult.Type,
        cardData: CardData
    ) {
        LOGGER.i("onReturnCheckCardResult $checkCardResult")
        // With no connected reader this is false, so INSERTED_CARD and NOT_ICC then trigger no
        // kernel check.
        val isCheckCardPollingMode =
            connectedReaderProvider.get()?.checkForCardBehavior ==
                CheckForCardBehavior.POLL_FOR_CARD_REMOVAL
        notifyReaderStatusListener(checkCardResult)
        when (checkCardResult) {
            CheckCardResult.Type.NO_CARD -> {
                kernelInterface.handleCardStatus(CardStatus.NO_CARD)
            }
            // MANUAL_PAN_ENTRY is only logged; neither the kernel nor the magstripe listener hears
            // of it.
            CheckCardResult.Type.MANUAL_PAN_ENTRY -> {
                LOGGER.w("Received MANUAL_PAN_ENTRY, which should not be used")
            }
            CheckCardResult.Type.MSR -> {
                val encTrack2 = cardData.encTrack2
                val ksn = cardData.ksn
                val maskedPan = cardData.maskedPan
                val expiryDate = cardData.expiryDate
                val serviceCode = cardData.serviceCode

                // If any of the five fields is null, the read is reported as MSR_FAILURE. If all
                // are present but encTrack2 or ksn is empty, it is BAD_SWIPE. An empty maskedPan,
                // expiryDate or serviceCode still counts as a success.
                if (encTrack2 == null || ksn == null ||
                    maskedPan == null || expiryDate == null || serviceCode == null
                ) {
                    LOGGER.w("Magstripe read was missing one or more required values")
                    magstripeListener.handleReadResult(
                        MagStripeReadFailure(MagStripeReadFailure.FailureType.MSR_FAILURE)
                    )
                } else if (encTrack2.isEmpty() || ksn.isEmpty()) {
                    magstripeListener.handleReadResult(
                        MagStripeReadFailure(MagStripeReadFailure.FailureType.BAD_SWIPE)
                    )
                } else {
                    magstripeListener.handleReadResult(
                        MagStripeReadSuccess(
                            encTrack2,
                            ksn,
                            maskedPan,
                            expiryDate,
                            serviceCode
                        )
                    )
                }
            }
            // A mag head failure uses the same failure type as a read with missing fields.
            CheckCardResult.Type.MAG_HEAD_FAIL -> {
                magstripeListener.handleReadResult(
                    MagStripeReadFailure(MagStripeReadFailure.FailureType.MSR_FAILURE)
                )
            }
            CheckCardResult.Type.INSERTED_CARD -> {
                /* Check for the inserted card only when the connected reader polls
                 for card removal. */
                if (isCheckCardPollingMode) {
                    kernelInterface.checkForInsertedCard()
                }
            }
            CheckCardResult.Type.USE_ICC_CARD -> {
                // USE_ICC_CARD is only logged.
                LOGGER.w("Received USE_ICC_CARD, which should be deprecated")
            }
            // CARD_NOT_SUPPORTED is reported to the magstripe listener exactly like a bad swipe.
            CheckCardResult.Type.BAD_SWIPE, CheckCardResult.Type.CARD_NOT_SUPPORTED -> {
                magstripeListener.handleReadResult(
                    MagStripeReadFailure(MagStripeReadFailure.FailureType.BAD_SWIPE)
                )
            }
            // NOT_ICC is handled like INSERTED_CARD here, but unlike it,
            // notifyReaderStatusListener raised no CARD_INSERTED event for it.
            CheckCardResult.Type.NOT_ICC -> {
                /* Check for the inserted card only when the connected reader polls
                 for card removal. */
                if (isCheckCardPollingMode) {
                    kernelInterface.checkForInsertedCard()
                }
            }
        }
    }

    @BluetoothUsbPinPadReaders
    override fun onReturnDisableInputAmountResult(isSuccess: Boolean) {
        LOGGER.i("onReturnDisableInputAmountResult $isSuccess")
        readerStatusListener.handleCancellation()
    }

    override fun onReturnPinEntryResult(result: PinEntryResult.Type, pinData: PinData) {
        LOGGER.i("onReturnPinEntryResult $result")
        // ENTERED and BYPASS both pass null, meaning no error; pinData itself is not forwarded.
        // CANCEL and TIMEOUT both cancel the kernel. An unknown type throws
        // IllegalArgumentException out of this callback.
        when (result) {
            PinEntryResult.Type.PIN_ENTRY_RESULT_UNKNOWN -> {
                throw IllegalArgumentException("Invalid PinEntryResult.Type")
            }
            PinEntryResult.Type.ENTERED -> {
                kernelInterface.handlePinReceived(null)
            }
            PinEntryResult.Type.CANCEL -> {
                kernelInterface.cancel()
            }
            PinEntryResult.Type.TIMEOUT -> {
                kernelInterface.cancel()
            }
            PinEntryResult.Type.BYPASS -> {
                kernelInterface.handlePinReceived(null)
            }
            PinEntryResult.Type.WRONG_PIN_LENGTH -> {
                // Wrong length and incorrect PIN are passed on as distinct errors.
                kernelInterface.handlePinReceived(Confirmation.Pin.Error.WRONG_LENGTH)
            }
            PinEntryResult.Type.INCORRECT_PIN -> {
                kernelInterface.handlePinReceived(Confirmation.Pin.Error.INCORRECT)
            }
        }
    }

    override fun onReturnReversalData(tlv: String) {
        LOGGER.i("onReturnReversalData")
        // Reversal data is delivered through the same handleFinalData call as batch data.
        if (tlv.isNotEmpty()) {
            kernelInterface.handleFinalData(tlv)
        }
    }

    override fun onReturnSetPinPadButtonsResult(isSuccess: Boolean) {
        // The pin pad button result is only logged.
        LOGGER.i("onReturnSetPinPadButtonsResult $isSuccess")
    }

    override fun onReturnTransactionResult(result: com.stripe.bbpos.sdk.TransactionResult.Type) {
        LOGGER.i("onReturnTransactionResult $result")
        // The SDK result is translated once. The translated value goes to the status listener in
        // every case, while the raw SDK type decides what the kernel gets.
        val transactionResult = BbposTranslation.toTransactionResult(result)
        // For ICC_CARD_REMOVED, the too-early message and the CARD_REMOVED event come before the
        // transaction result, so the listener sees them in that order.
        if (transactionResult == TransactionResult.Result.ICC_CARD_REMOVED) {
            readerStatusListener.handleReaderDisplayMessage(
                ReaderDisplayMessage.CARD_REMOVED_TOO_EARLY
            )
            readerStatusListener.handleReaderEvent(ReaderEvent.CARD_REMOVED)
        }
        readerStatusListener.handleTransactionResult(transactionResult)

        when (result) {
            com.stripe.bbpos.sdk.TransactionResult.Type.NOT_ICC -> {
                // NOT_ICC becomes a NO_CARD card status for the kernel instead of a transaction
                // result.
                kernelInterface.handleCardStatus(CardStatus.NO_CARD)
            }
            com.stripe.bbpos.sdk.TransactionResult.Type.CANCELED_OR_TIMEOUT -> {
                // The Lazy controller is resolved here, on first use. The kernel is not given the
                // result in this case.
                readerController.get().refresh()
            }
            else -> {
                // Every other type hands the translated result to the kernel, after the status
                // listener already has it.
                kernelInterface.handleResult(transactionResult)
            }
        }
    }

    override fun onWaitingForCard(checkCardMode: CheckCardMode) {
        LOGGER.i("onWaitingForCard $checkCardMode")
        // The status listener learns which read methods are enabled before the kernel is reset for
        // the next card.
        readerStatusListener.handleRequestReaderConfiguration(
            CheckCardModeConverter.toReaderConfiguration(checkCardMode)
        )
        // Before waiting for a card again, reset the kernel state
        kernelInterface.reset()
    }

    companion object {
        /**
         * A single logger is shared by every instance.
         */
        private val LOGGER = Log.getLogger(BbposTransactionListener::class.java)
    }
}
