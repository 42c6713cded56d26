@file:JvmName("DeliverySettingModelKt")

package com.fensaren.data.shop.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

// Localised label for the self-delivery and "others" platforms; other platforms show their raw name.
fun DeliveryPlatformModel?.getDeliveryPlatformName(): String {
    val deliveryPlatformName = if (this != null) {
        when (platform) {
            "self_delivery" -> {
                StringUtils.getString(R.string.print_self_delivery)
            }
            "others" -> {
                StringUtils.getString(R.string.print_other)
            }
            else -> {
                platform
            }
        }
    } else {
        // A null model gets the generic delivery label, unlike an unrecognised platform.
        StringUtils.getString(R.string.print_delivery)
    }
    // The non-null assertion throws if the chosen branch produced null.
    return deliveryPlatformName!!
}
