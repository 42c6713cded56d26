package com.fensaren.data.shop.model

/**
 * Only shop_id is non-nullable; every other setting may be absent, so readers must handle null.
 */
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
