/*
 * Describes one payment device row that Gson fills from JSON, using the SerializedName keys where
 * they are given and the property names otherwise, and adds a Compose state flag that marks
 * whether the row is selected.
 */
package com.fensaren.data.checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.google.gson.annotations.SerializedName

data class PayDeviceListItemModel(
    val device_id: String, //设备id
    var is_need_cancel: Boolean?, //是否需要取消当前订单
    val name: String? = "", //设备名称
    @SerializedName("is_connect") val isConnect: Boolean? = null,
    @SerializedName("is_enable") val isEnable: Boolean? = null,
    val description: String? = "", // 设备描述
    val model: String? = "",
    @SerializedName("device_name")
    var deviceName: String? = null,
    @SerializedName("transaction_amount") var transactionAmount: Long? = 0, //金额
    @SerializedName("transaction_count")
    var transactionCount: String? = null,

    val platform: String? = null,


    val method: String? = null,


    var requestPlatform: String = "",
    var requestMethod: String = ""
) {

    /**
     * Because isCheck is declared in the class body, it is left out of equals, hashCode, toString
     * and copy, so a copy always starts unselected.
     */
    var isCheck: MutableState<Boolean> = mutableStateOf(false)

}
