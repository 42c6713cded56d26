/*
 * List item carrying nullable enum, name and icon_url strings; the trailing comma after icon_url
 * is legal Kotlin.
 */
package com.fensaren.data.shop.model

data class DeliveryPlatformListItemModel(
    val enum: String?,
    val name: String?,
    val icon_url: String?,
)
