/*
 * Builds one comma-joined address from a shop's location in the order detail, district, city,
 * state, and also exposes it as a property.
 */
package com.fensaren.data.shop.model

/**
 * 根据Location模型生成格式化的地址字符串
 */
fun SupplierShopsItemModel.getShopAddress(): String {
    val location = this.location ?: return ""
    val parts = mutableListOf<String>()
    // Null or blank parts are skipped, so no empty separators appear: detail "5 Elm Rd", null
    // district, city "Lyon" gives "5 Elm Rd,Lyon".
    location.detail?.takeIf { it.isNotBlank() }?.let { parts.add(it) }
    location.district?.takeIf { it.isNotBlank() }?.let { parts.add(it) }
    location.city?.takeIf { it.isNotBlank() }?.let { parts.add(it) }
    location.state?.takeIf { it.isNotBlank() }?.let { parts.add(it) }
    return parts.joinToString(",")
}

/** The same address, read as a property. */
@get:JvmName("shopAddress")
val SupplierShopsItemModel.shopAddress: String get() = getShopAddress()
