/*
 * Describes a dish category; every field defaults to an empty string.
 */
package com.fensaren.data.dish.model

data class DishesCategory(
    var id: String = "",
    var name: String = "",
    var img: String? = ""
)
