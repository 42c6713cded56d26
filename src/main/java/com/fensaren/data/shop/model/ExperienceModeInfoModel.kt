/*
 * Holds an actual and an experience company, each with its own shop list and source, plus total
 * and remaining time and a status string; every field is nullable.
 */
package com.fensaren.data.shop.model

data class ExperienceModeInfoModel(
    val actual_company_id: String?,
    val actual_shop_list: List<ExperienceModeInfoShopModel>?,
    val actual_shop_source: String?,
    val experience_company_id: String?,
    val experience_shop_list: List<ExperienceModeInfoShopModel>?,
    val experience_shop_source: String?,
    val experience_total_time: Long?,
    val experience_remain_time: Long?,
    val status: String?
)
