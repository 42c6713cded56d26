package com.fensaren.data.table.model

/**
 * 扫描桌台
 */
data class TableScanModel(
    val items: MutableList<Item>?,
    val total: Int?
)
