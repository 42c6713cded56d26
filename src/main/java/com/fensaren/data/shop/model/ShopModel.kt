/*
 * Pairs a total count with its shop items; neither field is declared nullable.
 */
package com.fensaren.data.shop.model

data class ShopModel(
    val total: Int,
    val items: List<ShopModelItem>

    )
