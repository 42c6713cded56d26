/*
 * A latitude and longitude pair, both nullable and mutable and defaulting to 0.0.
 */
package com.fensaren.data.delivery.common.model

data class Coordinate(
    var latitude: Double? = 0.00,
    var longitude: Double? = 0.00
)
