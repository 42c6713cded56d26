/*
 * Holds the is_shop_table_code flag and order ids; either may be null.
 */
package com.fensaren.data.table.model

data class TableSimpleInfoModel(
    val is_shop_table_code: Boolean?,
    val order_ids: List<String>?
)
