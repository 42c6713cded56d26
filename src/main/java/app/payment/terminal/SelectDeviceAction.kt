/*
 * Stores the chosen device on the view model, then clears the model's processing flag.
 */
package app.payment.terminal

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel

class SelectDeviceAction(
  private val model: AddPaymentTerminalViewModel,
) {
  fun selectDevice(
    device: PayDeviceListItemModel,
  ) {
    model.selectedDevice.value = device
    model.processing.value = false
  }
}
