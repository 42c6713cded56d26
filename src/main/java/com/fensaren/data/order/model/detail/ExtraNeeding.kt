/*
 * Mutable extra entry held in DishesItem.extra_needings; every field has a default, so it can be
 * built with no arguments.
 */
package com.fensaren.data.order.model.detail

data class ExtraNeeding(
    var currency: String = "",
    var id: String = "",
    var imgs: List<String> = listOf(),
    var name: String = "",
    var sale_num: Int = 0,
    var sale_price: Long = 0L
)
