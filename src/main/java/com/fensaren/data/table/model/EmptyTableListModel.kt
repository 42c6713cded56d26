/*
 * Holds a mutable list of table items, null until assigned.
 */
package com.fensaren.data.table.model

data class EmptyTableListModel(
    var empty_table_list: MutableList<TableListItemModel>? = null
)
