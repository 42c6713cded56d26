/*
 * Holds a shop's delivery settings, with money amounts as Long and an optional list of delivery
 * platforms. The extension function turns one such platform into a label for display. It falls
 * back to a generic delivery label when no platform is given.
 */
package com.fensaren.data.shop.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

data class DeliverySettingModel(
    val delivery_area_limit: Int?,
    val delivery_fee: Long?,
    val delivery_platform_info: List<DeliveryPlatformInfo>?,
    val operatingStatus: String?,
    val shop_id: String,
    val starting_price: Long?,
    val delivery_platforms: List<DeliveryPlatformModel>?,
    val title: String?,
)

// Localised label for the self-delivery and "others" platforms; other platforms show their raw name.
fun DeliveryPlatformModel?.getDeliveryPlatformName(): String {
    val deliveryPlatformName = if (this != null) {
        // Matching is exact and case-sensitive, so "Others" or "SELF_DELIVERY" reach the else
        // branch and show as typed.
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
        // A null receiver means no platform is chosen, so the generic delivery string is returned
        // instead.
        StringUtils.getString(R.string.print_delivery)
    }
    return deliveryPlatformName!!
}
