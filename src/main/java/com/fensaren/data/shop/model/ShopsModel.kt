/*
 * Groups a page of shop items with a total count supplied separately, not derived from items.
 */
package com.fensaren.data.shop.model

data class ShopsModel(
    val total: Int,
    val items: List<ShopsItemModel>
)
