package com.fensaren.data.table.model

/**
 * 桌台
 */
data class TableListItemModel(
    var type: Int = 0,
    var table_id: String = "",
    var group_id: String = "",
    var group_name: String = "",
    var shop_id: String = "",
    var table_num: String = "",
    var status: String = "",
    var use_duration: Int = 0,
    var order_ids: MutableList<String> ? = null,
    var table_order_amount: Long = 0L,
    var unpaid_amount: Long = 0L
)
