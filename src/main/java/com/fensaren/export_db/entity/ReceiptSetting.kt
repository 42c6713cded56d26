/*
 * Mutable receipt settings, defaulting to an empty paper type and zero count.
 */
package com.fensaren.export_db.entity

data class ReceiptSetting(
    var paper_type :String = "",
    var count :Int = 0,
)
