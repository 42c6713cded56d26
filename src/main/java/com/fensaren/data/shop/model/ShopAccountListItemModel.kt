/*
 * Holds one shop account entry; every field is nullable, and tags is untyped.
 */
package com.fensaren.data.shop.model

data class ShopAccountListItemModel(
    val account: String?,
    val nickname: String?,
    val roles: List<String>?,
    val tags: Any?,
    val user_id: String?
)
