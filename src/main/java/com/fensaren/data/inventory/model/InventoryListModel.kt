/*
 * Holds one inventory row parsed by Gson, with snake_case keys mapped to properties.
 */
package com.fensaren.data.inventory.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so missing JSON keys keep values such as availableNum 0.0, while
 * an explicit JSON null still yields null.
 */
data class InventoryListModel(
    @SerializedName("available_num")
    val availableNum: Double? = 0.0,

    @SerializedName("category_id")
    val categoryId: String? = "",

    @SerializedName("category_name")
    val categoryName: String? = "",

    @SerializedName("company_id")
    val companyId: String? = "",

    val country: String? = "",
    val id: String? = "",
    val name: String? = "",
    val type: String? = "",

    @SerializedName("shop_id")
    val shopId: String? = "",

    @SerializedName("stock_unit")
    val stockUnit: String? = "",

    @SerializedName("warehouse_id")
    val warehouseId: String? = "",

    @SerializedName("warehouse_name")
    val warehouseName: String? = ""
)
