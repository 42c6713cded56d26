/*
 * Holds four nullable yes/no markers for an order, so callers must handle each being null.
 */
package com.fensaren.data.order.model.detail

data class Flag(
    val is_commented: Boolean?,
    val is_paid: Boolean?,
    val is_split_checkout: Boolean?,
    val is_table_order: Boolean?
)
