/*
 * Holds an id, link and platform string, each nullable so a missing value stays null instead of
 * failing construction.
 */
package com.fensaren.data.shop.model

data class DeliveryPlatformInfo(
    val id: String?,
    val link: String?,
    val platform: String?
)
