/*
 * A delivery customer's phone and name, read from the JSON keys mobile and name.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class CustomerModel(
    //客户电话
    @SerializedName("mobile")
    val mobile: String,
    //客户姓名
    @SerializedName("name")
    val name: String,
)
