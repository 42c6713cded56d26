/*
 * Describes one table and its group; every field may be null.
 */
package com.fensaren.data.order.model.detail

data class TableInfo(
    val table_group_id: String?,
    val table_group_name: String?,
    val table_id: String?,
    val table_num: String?,
    val table_status: String?
)
