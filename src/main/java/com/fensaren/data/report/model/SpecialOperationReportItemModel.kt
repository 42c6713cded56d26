package com.fensaren.data.report.model

// 特殊操作报表项数据模型
data class SpecialOperationReportItemModel(
    val operation: String?,
    val order_amount: Long?,
    val order_quantity: Int?
)
