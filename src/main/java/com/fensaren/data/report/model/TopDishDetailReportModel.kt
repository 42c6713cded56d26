/*
 * Nullable record listing ProductModel entries for one shop_id, tagged by data_type.
 */
package com.fensaren.data.report.model

data class TopDishDetailReportModel(
    val data_type: String?,
    val products: List<ProductModel>?,
    val shop_id: String?
)
