/*
 * Describes one supplier shop: its id and name, plus optional location, offered services and
 * settings.
 */
package com.fensaren.data.shop.model

data class SupplierShopsItemModel(
    val location: LocationModel? = null,
    val name: String,
    val provide_services: List<String>?,
    val setting: ShopSettingInfoModel?,
    val shop_id: String
)
