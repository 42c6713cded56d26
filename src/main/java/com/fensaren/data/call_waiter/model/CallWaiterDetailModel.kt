/*
 * Holds one record as parsed by Gson, with each property read from the snake_case JSON key named
 * in its SerializedName; handledTime is a String here, while createAt and updateAt are Longs.
 */
package com.fensaren.data.call_waiter.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a non-null Kotlin type, but Gson sets fields reflectively without checking
 * Kotlin nullability, so a missing JSON key can still leave null here.
 */
data class CallWaiterDetailModel(
    @SerializedName("handled_time")
    val handledTime: String,
    @SerializedName("handler_id")
    val handlerId: String,
    @SerializedName("handler_name")
    val handlerName: String,
    @SerializedName("is_first_call")
    val isFirstCall: Boolean,
    @SerializedName("record_id")
    val recordId: String,
    @SerializedName("request_option")
    val requestOption: String,
    @SerializedName("shop_id")
    val shopId: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("table_id")
    val tableId: String,
    @SerializedName("table_num")
    val tableNum: String,
    @SerializedName("create_at")
    val createAt: Long,
    @SerializedName("update_at")
    val updateAt: Long
)
