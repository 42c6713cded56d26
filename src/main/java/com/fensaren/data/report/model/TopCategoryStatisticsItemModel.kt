package com.fensaren.data.report.model

// 菜品类别排行榜数据项
data class TopCategoryStatisticsItemModel(
    val name: String?,  // 分类名称

    val category_id: String?,  // 分类ID

    val sales_amount: Long?,  // 销售金额

    val sales_amount_ratio: Double?,  // 销售额占比

    val sales_quantity: Int?  // 销售份数
)
