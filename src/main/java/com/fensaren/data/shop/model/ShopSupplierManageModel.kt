/*
 * Carries one supplier's meal-preparation status and contact details, with Gson SerializedName
 * annotations binding snake_case JSON keys to camelCase properties.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * Only supplierName and whatsappId are nullable; the status and the id are typed as always
 * present.
 */
data class ShopSupplierManageModel(
    @SerializedName("meal_prepare_status")
    val mealPrepareStatus: String,
    @SerializedName("supplier_id")
    val supplierId: String,
    @SerializedName("supplier_name")
    val supplierName: String?,
    @SerializedName("whatsapp_id")
    val whatsappId: String?
)
