package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

/**
 * The signed-in account, as login returns it under "data" next to the token. permissions holds
 * the codes listed in UserExt.kt; role is user_role_supplier, user_role_sub_supplier or a staff
 * role.
 */
data class User(
    @SerializedName("user_id") val userId: String = "",
    val username: String = "",
    val nickname: String? = null,
    @SerializedName("shop_id") val shopId: String = "",
    @SerializedName("shop_name") val shopName: String = "",
    @SerializedName("supplier_id") val supplierId: String = "",
    val country: String? = null,
    val role: String? = null,
    val permissions: List<String>? = null,
)
