package com.fensaren.data.table.model

/**
 * 桌台筛选分组
 */
data class TableFilterGroupListItemModel(
    val group_id: String,
    val name: String,
    val shop_id: String,
    val country: String,
    val create_at: Long?,
    val update_at: Long?
)
