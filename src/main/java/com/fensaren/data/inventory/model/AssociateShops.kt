/*
 * Holds one shop entry, mapped by Gson from snake_case JSON keys.
 */
package com.fensaren.data.inventory.model

import com.google.gson.annotations.SerializedName

data class AssociateShops(
    @SerializedName("shop_id")
    val shopId: String? = "",
    @SerializedName("shop_name")
    val shopName: String? = ""
)
