/*
 * Plain record of a table's identifiers, codes and creation/update timestamps, all nullable.
 */
package com.fensaren.data.table.model

data class Item(
    val code: String?,
    val country: String?,
    val create_at: Long?,
    val shop_id: String?,
    val table_id: String?,
    val table_num: String?,
    val update_at: Long?
)
