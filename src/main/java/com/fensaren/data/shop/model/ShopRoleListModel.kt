/*
 * Wraps a nullable list of shop role entries as a single model.
 */
package com.fensaren.data.shop.model

data class ShopRoleListModel(
    val items: List<ShopRoleListItemModel>?,
)
