/*
 * Single-field model holding a channel string under the JSON key channel.
 */
package com.fensaren.data.ws.model

data class ConnectedDataModel(
    val channel: String
)
