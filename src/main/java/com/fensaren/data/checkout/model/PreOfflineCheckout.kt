/*
 * Pre-checkout response with a nullable checkout record id and an order-closed flag.
 */
package com.fensaren.data.checkout.model

data class PreOfflineCheckout(
    val checkout_record_id: String?,
    val is_order_closed: Boolean?,
)
