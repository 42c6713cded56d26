/*
 * Builds a device label in the form name(model), falling back to a string resource when the name
 * is empty and to device_id when the model is empty.
 */
@file:JvmName("PayDeviceListModelKt")

package com.fensaren.data.checkout.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

fun PayDeviceListItemModel.getSelectDeviceName(): String {
    var selectedModelName = ""
    // For example, a null name with model "X1" gives the resource text followed by "(X1)".
    if (model?.isNotEmpty() == true) {
        selectedModelName =
            (if (name.isNullOrEmpty()) StringUtils.getString(R.string.kiosk_payment_device) else name) + "(" + (model
                ?: "") + ")"
    } else {
        selectedModelName =
            (if (name.isNullOrEmpty()) StringUtils.getString(R.string.kiosk_payment_device) else name) + "(" + device_id + ")"
    }
    return selectedModelName
}
