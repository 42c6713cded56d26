package com.fensaren.data.table.model

/**
 * 桌组
 */
data class TableGroupModel(
    var groupId: String = "",
    var groupName: String = "",
    var tableItems: MutableList<TableListItemModel> = mutableListOf()
)
