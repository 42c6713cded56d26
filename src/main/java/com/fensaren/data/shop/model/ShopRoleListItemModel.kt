/*
 * Holds one shop role entry: an id, name and role type, each nullable.
 */
package com.fensaren.data.shop.model

data class ShopRoleListItemModel(
    val id: String?,
    val name: String?,
    val role_type: String?
)
