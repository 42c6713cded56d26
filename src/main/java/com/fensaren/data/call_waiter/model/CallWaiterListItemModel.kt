/*
 * Describes one entry of the list payload, read by Gson from snake_case keys; it has the same keys
 * as CallWaiterDetailModel except is_first_call, and handled_time is a Long here rather than a
 * String.
 */
package com.fensaren.data.call_waiter.model

import com.google.gson.annotations.SerializedName

/**
 * Only requestOption is nullable, so it is the one field that callers must null-check.
 */
data class CallWaiterListItemModel(
    @SerializedName("handled_time")
    val handledTime: Long,
    @SerializedName("handler_id")
    val handlerId: String,
    @SerializedName("handler_name")
    val handlerName: String,
    @SerializedName("record_id")
    val recordId: String,
    @SerializedName("request_option")
    val requestOption: String?,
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
    val updateAt: Long,
)
