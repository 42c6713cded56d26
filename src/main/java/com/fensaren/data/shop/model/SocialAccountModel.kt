/*
 * Describes one linked social account; every field is nullable, so callers must handle missing
 * values.
 */
package com.fensaren.data.shop.model

data class SocialAccountModel(
    val account: String?,
    val id: String?,
    val page_type: String?,
    val platform: String?
)
