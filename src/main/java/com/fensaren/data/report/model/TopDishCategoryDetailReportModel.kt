package com.fensaren.data.report.model

// 菜品类别详情报表数据模型
data class TopDishCategoryDetailReportModel(
    val categories: List<DishCategoryModel>?
)
