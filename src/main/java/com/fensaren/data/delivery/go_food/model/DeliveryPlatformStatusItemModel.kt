/*
 * One status entry naming a country, a platform and its status string.
 */
package com.fensaren.data.delivery.go_food.model

data class DeliveryPlatformStatusItemModel(
    val country: String,
    val platform: String,
    val status: String
)
