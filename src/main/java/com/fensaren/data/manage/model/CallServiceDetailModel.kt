/*
 * Immutable record of one service call, with the same fields as CallServiceListItemModel plus the
 * is_first_call flag.
 */
package com.fensaren.data.manage.model

data class CallServiceDetailModel(
    val handled_time: String,
    val handler_id: String,
    val handler_name: String,
    val is_first_call: Boolean,
    val record_id: String,
    val request_option: String,
    val shop_id: String,
    val status: String,
    val table_id: String,
    val table_num: String,
    val create_at: Long,
    val update_at: Long
)
