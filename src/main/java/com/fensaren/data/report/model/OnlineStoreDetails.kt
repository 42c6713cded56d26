/*
 * Holds one shop's paid amount and paid quantity with its currency.
 */
package com.fensaren.data.report.model

data class OnlineStoreDetails(
    val currency: String,
    val paid_amount: Long,
    val paid_quantity: Int,
    val shop_id: String,
    val shop_name: String)
