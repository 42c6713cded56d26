package com.fensaren.data.table.model

/**
 * 桌台列表
 */
data class TableListModel(
    val total: Int,
    val items: MutableList<TableListItemModel>?
)
