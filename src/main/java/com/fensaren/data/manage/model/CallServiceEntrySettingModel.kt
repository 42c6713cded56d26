/*
 * Immutable holder of a shop's request option strings, status and timestamps.
 */
package com.fensaren.data.manage.model

data class CallServiceEntrySettingModel(
    val request_option_list: List<String>,
    val shop_id: String,
    val status: String,
    val create_at: Long,
    val update_at: Long
)
