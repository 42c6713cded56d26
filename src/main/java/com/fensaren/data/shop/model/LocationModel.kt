/*
 * Holds an address split into parts, any of which may be null.
 */
package com.fensaren.data.shop.model

data class LocationModel(
    val city: String?,
    val country: String?,
    val detail: String?,
    val district: String?,
    val postcode: String?,
    val state: String?
)
