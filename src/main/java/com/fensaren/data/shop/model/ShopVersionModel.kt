/*
 * Wraps a list of shop version items, empty when omitted.
 */
package com.fensaren.data.shop.model

data class ShopVersionModel(
    val items: List<ShopVersionItemModel> = emptyList()
)

const val subscription_auto_renewal_status_on = "on"
