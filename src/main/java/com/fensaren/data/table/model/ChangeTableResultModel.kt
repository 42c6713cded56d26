/*
 * Wraps one nullable string holding the target table's order id.
 */
package com.fensaren.data.table.model

data class ChangeTableResultModel (
    val target_table_order_id: String?
)
