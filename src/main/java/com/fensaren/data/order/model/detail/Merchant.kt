/*
 * Carries a merchant's shop identity and contact details for an order; every field may be null.
 */
package com.fensaren.data.order.model.detail

data class Merchant(
    val shop_id: String?,
    val shop_logo: String?,
    val shop_name: String?,
    val shop_phone: String?,
    val store_code: String?
)
