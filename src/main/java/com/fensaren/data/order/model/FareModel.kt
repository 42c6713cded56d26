/*
 * Carries an order's fare breakdown; property names match snake_case keys, and the nullable parts
 * may be absent.
 */
package com.fensaren.data.order.model

data class FareModel(
        val total_display: Long,
        val dishes_total_display: Long?,
        val currency: String,
        val tax: Long,
        val extra_fee_list: List<ExtraFeeListModel>?,
        val package_fee: Long?,
        val delivery_fee: Long?,
        val coupon_amount: Long?
)
