/*
 * Wraps a nullable list of item models, so readers must handle null apart from an empty list.
 */
package com.fensaren.data.shop.model

data class DeliveryPlatformListModel(
    val platform_list: List<DeliveryPlatformListItemModel>?
)
