/*
 * Gson model pairing a token with a User read from the JSON key "data".
 */
package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

data class UserInfo(
    val token: String,
    @SerializedName("data") val user: User
)
