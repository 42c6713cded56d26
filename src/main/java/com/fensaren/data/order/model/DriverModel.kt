/*
 * Holds a driver's name and mobile number, both non-nullable strings.
 */
package com.fensaren.data.order.model

data class DriverModel(
    val mobile: String,
    val name: String
)
