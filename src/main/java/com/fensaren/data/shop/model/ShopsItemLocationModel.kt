/*
 * Holds nullable address parts with no defaults, so all six are required.
 */
package com.fensaren.data.shop.model

data class ShopsItemLocationModel(
    val city: String?,
    val country: String?,
    val detail: String?,
    val district: String?,
    val postcode: String?,
    val state: String?
)
