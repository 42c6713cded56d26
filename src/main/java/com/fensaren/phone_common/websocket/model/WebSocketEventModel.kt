package com.fensaren.phone_common.websocket.model

/**
 * Carries one parsed publication payload, passed to the callback's onEvent.
 */
data class WebSocketEventModel(
    val biz_id: String,
    val msg_type: String,
    val custom_data_type: Int,
    val custom_data: String
)
