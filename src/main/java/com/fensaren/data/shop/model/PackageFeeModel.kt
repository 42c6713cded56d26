/*
 * Ties a package fee to its order types and taken type; the value is kept as a String.
 */
package com.fensaren.data.shop.model

data class PackageFeeModel(
    val order_types: List<String>?,
    val taken_type: String?,
    val value: String?
)
