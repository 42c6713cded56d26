/*
 * Wraps a nullable list of shop account entries, so null and empty differ.
 */
package com.fensaren.data.shop.model

data class ShopAccountListModel(
    val items: List<ShopAccountListItemModel>?
)
