/*
 * Adapts a BBPOS device controller to the shared ReaderController contract. Enabling the device
 * sets the EMV transaction type on the kernel, picks check-card modes from the connected reader
 * model, then starts EMV through the device controller wrapper. Connection and reader-info calls
 * are handled by the injected BBPOS controllers through Kotlin interface delegation. Amount input
 * and card-check cancellation go straight to the device controller.
 */
package com.stripe.core.bbpos.hardware

import com.stripe.bbpos.sdk.CheckCardMode
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import com.stripe.core.bbpos.hardware.emv.CheckCardModeConverter
import com.stripe.core.hardware.Reader
import com.stripe.core.hardware.ReaderConnectionController
import com.stripe.core.hardware.ReaderController
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.dagger.BluetoothUsbPinPadReaders
import com.stripe.core.hardware.emv.CombinedKernelInterface
import com.stripe.core.hardware.tipping.TipConfigValidationResult
import com.stripe.core.stripeterminal.log.AndroidLog
import com.stripe.jvmcore.hardware.ReaderConfiguration
import com.stripe.jvmcore.hardware.emv.CardStatus
import com.stripe.jvmcore.time.Clock
import com.stripe.proto.model.config.ReaderFeatureFlags

import java.util.EnumSet

import javax.inject.Provider

class BbposReaderController(
  kernelInterface: CombinedKernelInterface,
  override val clock: Clock,
  private val deviceController: DeviceControllerWrapper,
  private val bbposReaderConnectionController: BbposReaderConnectionController,
  private val bbposReaderInfoController: BbposReaderInfoController,
  private val connectedReaderProvider: Provider<Reader>,
  override val featureFlagsProvider: Provider<ReaderFeatureFlags>
) : ReaderController(kernelInterface),
  ReaderConnectionController by bbposReaderConnectionController,
  ReaderInfoController by bbposReaderInfoController,
  DelegatedDeviceController {

  override fun enableDevice(configuration: ReaderConfiguration) {
    AndroidLog.i(TAG, "enableDevice")
    // The transaction type is set on the kernel before EMV starts, so the kernel already has it
    // when the reader begins its check.
    kernelInterface.setTransactionType(configuration.emvTransactionType)
    // The reader is looked up on each call. A Chipper 1x gets swipe-or-insert. WisePad 3 variants
    // convert the configured reader types with MAGSTRIPE removed, so a set of MAGSTRIPE plus two
    // other types reaches the converter as just those two. Any other reader gets null modes.
    val modes = when (connectedReaderProvider.get()) {
      is Reader.BluetoothReader.Chipper1xReader -> CheckCardMode.SWIPE_OR_INSERT
      is Reader.BluetoothReader.Wisepad3Reader,
      is Reader.UsbReader.Wisepad3Reader,
      is Reader.UsbReader.Wisepad3SReader -> CheckCardModeConverter.toCheckCardMode(
        EnumSet.copyOf(
          configuration.readersEnabled
            .filterNot { it == ReaderConfiguration.ReaderType.MAGSTRIPE }
        )
      )
      else -> null
    }
    // Both the full configuration and the derived modes, possibly null, are passed together.
    deviceController.startEmv(configuration, modes)
  }

  override fun disableDevice(cardStatus: CardStatus) {
    AndroidLog.i(TAG, "disableDevice $cardStatus")
    // A cancel is sent only when a card check may be under way. At CARD_IDLE this method only
    // logs.
    if (cardStatus != CardStatus.CARD_IDLE) {
      deviceController.cancelCheckCard()
    }
  }

  @BluetoothUsbPinPadReaders
  override fun enableInputAmount(tipConfigValidationResult: TipConfigValidationResult) {
    AndroidLog.i(TAG, "enableInputAmount")
    deviceController.enableInputAmount(tipConfigValidationResult)
  }

  @BluetoothUsbPinPadReaders
  override fun disableInputAmount() {
    AndroidLog.i(TAG, "disableInputAmount")
    deviceController.disableInputAmount()
  }

  /**
   * Debug logging is routed to the connection controller rather than handled here.
   */
  override fun setDebugLogEnabled(enabled: Boolean) {
    bbposReaderConnectionController.setDebugLogEnabled(enabled)
  }

  companion object {
    const val TAG = "BbposReaderController"
  }
}
