/*
 * Groups a device list with an order-cancel flag.
 */
package com.fensaren.data.checkout.model

data class PayDeviceListModel(
    val device_list: List<PayDeviceListItemModel>?,
    var is_need_cancel: Boolean?
)
