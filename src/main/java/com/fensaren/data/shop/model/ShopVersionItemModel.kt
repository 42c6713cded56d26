/*
 * Holds one shop version record as strings plus an optional subscription; only system_at lacks a
 * default, so every construction must supply it.
 */
package com.fensaren.data.shop.model

data class ShopVersionItemModel(
    var company_id: String = "",
    var effective_at: String = "",
    var expire_at: String = "",
    var operate_at: String = "",
    var operator_id: String = "",
    var operator_name: String = "",
    var shop_id: String = "",
    var shop_version_id: String = "",
    var status: String = "",
    var version_id: String = "",
    var version_name: String = "",
    var current_subscription: CurrentSubscription? = null,
    var system_at: Long
)
