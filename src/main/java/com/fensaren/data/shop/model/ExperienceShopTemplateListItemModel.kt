/*
 * Describes one template entry by language, preview image and shop type, all nullable.
 */
package com.fensaren.data.shop.model

data class ExperienceShopTemplateListItemModel(
    val language: String?,
    val preview_img: String?,
    val shop_type: String?
)
