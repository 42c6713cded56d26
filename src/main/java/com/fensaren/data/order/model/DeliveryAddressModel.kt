/*
 * Immutable delivery address holder whose every field is nullable, so readers must handle absent
 * values.
 */
package com.fensaren.data.order.model

import com.fensaren.data.delivery.common.model.Coordinate

data class DeliveryAddressModel(
    val name: String?,
    val mobile: String?,
    val city: String?,
    val district: String?,
    val site: String?,
    val detail: String?,
    val coordinate: Coordinate?,
)
