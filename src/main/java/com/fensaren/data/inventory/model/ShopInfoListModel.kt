/*
 * Holds one shop entry with its store code, mapped by Gson from snake_case JSON keys.
 */
package com.fensaren.data.inventory.model

import com.google.gson.annotations.SerializedName

data class ShopInfoListModel(
    @SerializedName("shop_id")
    val shopId: String? = "",
    @SerializedName("shop_name")
    val shopName: String? = "",
    @SerializedName("store_code")
    val storeCode: String? = ""
)
