/*
 * Mutable checkout record; every field has a default, so Value() works.
 */
package com.fensaren.data.checkout.model

/**
 * Only quantity is nullable, though it defaults to zero.
 */
data class Value(
    var id: String = "",
    var name: String = "",
    var price: Long = 0,
    var currency: String = "",
    var quantity: Int? = 0
)
