/*
 * Order settings carrying only a nullable receipt_setting list, which readers must null-check.
 */
package com.fensaren.export_db.entity

data class OrderSetting(
    var receipt_setting: List<ReceiptSetting>? = null
)
