/*
 * Pairs an id with a name, mapped by Gson to the JSON keys "id" and "name", each an empty string
 * when not set.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName

data class Spec(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("name")
    var name: String = ""
)
