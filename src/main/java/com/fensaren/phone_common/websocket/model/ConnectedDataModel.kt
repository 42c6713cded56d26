package com.fensaren.phone_common.websocket.model

/**
 * Carries the channel name parsed from the server's connect data.
 */
data class ConnectedDataModel(
    val channel: String,
)
