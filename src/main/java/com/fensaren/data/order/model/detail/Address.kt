/*
 * Holds one address in order-detail data; every field, including the Coordinate, is nullable, so
 * any part may be absent.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.delivery.common.model.Coordinate

data class Address(
    val city: String?,
    val coordinate: Coordinate?,
    val country: String?,
    val detail: String?,
    val district: String?,
    val id: String?,
    val mobile: String?,
    val name: String?,
    val site: String?,
    val state: String?
)
