/*
 * Holds the merchant shop's identity and contact strings for an order detail.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailMerchant(
    var shop_id: String = "",
    var shop_logo: String = "",
    var shop_name: String = "",
    var shop_phone: String = "",
    var store_code: String = "",
)
