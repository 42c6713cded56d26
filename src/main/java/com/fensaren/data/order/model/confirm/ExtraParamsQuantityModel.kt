/*
 * Quantity for one option value; level, portion and sort default to null.
 */
package com.fensaren.data.order.model.confirm

data class ExtraParamsQuantityModel (
    val id: String,
    val quantity: Int,
    val level_id: String? = null,
    val portion: String? = null,
    val sort: Int? = null
)
