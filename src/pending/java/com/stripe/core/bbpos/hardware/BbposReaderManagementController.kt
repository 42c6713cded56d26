/*
 * Supplies BBPOS reader-management operations. It chooses which MAC methods to attempt for the
 * client device type and hands data signing to the device controller wrapper. Connection and
 * reader-info calls are delegated to the injected BBPOS controllers.
 */
package com.stripe.core.bbpos.hardware

import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import com.stripe.core.device.ClientDeviceType
import com.stripe.core.hardware.ReaderConnectionController
import com.stripe.core.hardware.ReaderEncryptionController.EncryptionMethod
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.ReaderManagementController

class BbposReaderManagementController(
  private val deviceController: DeviceControllerWrapper,
  private val bbposReaderConnectionController: BbposReaderConnectionController,
  private val bbposReaderInfoController: BbposReaderInfoController,
  private val clientDeviceType: ClientDeviceType
) : ReaderManagementController,
  ReaderConnectionController by bbposReaderConnectionController,
  ReaderInfoController by bbposReaderInfoController {

  /**
   * The when is used as an expression with no else branch, so it must cover every ClientDeviceType
   * case. List order is the order in which the methods are offered for trying.
   */
  override fun getEncryptionMethodsToTry(): List<EncryptionMethod> {
    return when (clientDeviceType) {
      is ClientDeviceType.S700,
      ClientDeviceType.Etna -> listOf(EncryptionMethod.MAC_ANSI_X9_19)
      // Unknown, emulators and WisePOS E get AES-CMAC first, with ANSI X9.19 MAC as the second
      // option.
      ClientDeviceType.Unknown,
      is ClientDeviceType.Emulator,
      is ClientDeviceType.WisePosE -> listOf(EncryptionMethod.AES_CMAC, EncryptionMethod.MAC_ANSI_X9_19)
    }
  }

  override fun signData(
    data: ByteArray,
    encryptionMethod: EncryptionMethod
  ) {
    // The chosen method is passed through unchanged, and nothing is returned here.
    deviceController.encryptDataWithSettings(data, encryptionMethod)
  }

  override fun setDebugLogEnabled(enabled: Boolean) {
    bbposReaderConnectionController.setDebugLogEnabled(enabled)
  }

  companion object {
    const val TAG = "BbposReaderManagementController"
  }
}
