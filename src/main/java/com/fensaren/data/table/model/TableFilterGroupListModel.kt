package com.fensaren.data.table.model

/**
 * 桌台筛选分组列表
 */
data class TableFilterGroupListModel(
    val total: Int,
    val items: MutableList<TableFilterGroupListItemModel>?
)
