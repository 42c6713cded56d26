/*
 * Pairs a service status string with the list of supported delivery platforms; both are nullable
 * and default to empty values.
 */
package com.fensaren.data.delivery.orderpin.model

import com.fensaren.data.shop.model.DeliveryPlatformModel

data class DeliverySettingModel (
    var service_status: String? = "",
    var support_platform: List<DeliveryPlatformModel>? = listOf()
)
