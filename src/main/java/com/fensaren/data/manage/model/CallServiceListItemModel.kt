/*
 * Immutable call-service list row with the same fields as CallServiceDetailModel except
 * is_first_call.
 */
package com.fensaren.data.manage.model

data class CallServiceListItemModel(
    val handled_time: String,
    val handler_id: String,
    val handler_name: String,
    val record_id: String,
    val request_option: String,
    val shop_id: String,
    val status: String,
    val table_id: String,
    val table_num: String,
    val create_at: Long,
    val update_at: Long
)
