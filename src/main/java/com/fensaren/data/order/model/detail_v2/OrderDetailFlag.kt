/*
 * Holds an order detail's boolean status flags, each false unless set.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailFlag(
    var is_commented: Boolean = false,
    var is_paid: Boolean = false,
    var is_split_checkout: Boolean = false,
    var is_table_order: Boolean = false,
)
