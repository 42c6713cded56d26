/*
 * Mutable id/value pair that defaults to empty strings, with an image list that stays null unless
 * set.
 */
package com.fensaren.data.order.model.detail

data class Values(
    var id: String = "",
    var value: String = "",
    var imgs: List<String>? = null
)
