/*
 * Immutable record of a subscription's product id, product name and auto-renewal status, all kept
 * as plain strings.
 */
package com.fensaren.data.shop.model

data class CurrentSubscription(
    val product_id: String,
    val product_name: String,
    val auto_renewal_status: String
)
