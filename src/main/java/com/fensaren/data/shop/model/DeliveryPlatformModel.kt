package com.fensaren.data.shop.model

/**
 * Only platform is required; omitted is_customized defaults to true and status to "on", yet both
 * may be explicitly null.
 */
data class DeliveryPlatformModel(
    val is_customized: Boolean? = true,
    val platform: String,
    val status: String? = "on"
)
