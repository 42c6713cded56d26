/*
 * Turns a payment device list item into the name returned by getSelectDeviceName.
 */
package app.payment.terminal

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.getSelectDeviceName

object DeviceNameMapper {
  fun toDeviceName(
    item: PayDeviceListItemModel,
  ): String {
    return item.getSelectDeviceName()
  }
}
