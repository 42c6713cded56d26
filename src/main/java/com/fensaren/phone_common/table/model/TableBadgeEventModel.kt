/*
 * Carries an optional table id and order id for a table badge event.
 */
package com.fensaren.phone_common.table.model

data class TableBadgeEventModel(
    val tableId: String?,
    val orderId: String?
)
