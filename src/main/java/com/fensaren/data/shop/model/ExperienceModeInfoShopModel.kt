/*
 * Pairs a nullable shop id with its name for both experience-mode shop lists.
 */
package com.fensaren.data.shop.model

data class ExperienceModeInfoShopModel(
    val shop_id: String?, val shop_name: String?
)
