/*
 * Wraps the list of status entries; items has no default, so callers must supply it.
 */
package com.fensaren.data.delivery.go_food.model

data class DeliveryPlatformStatusModel(
    // 状态数据
    val items: List<DeliveryPlatformStatusItemModel>
)
