/*
 * Groups three optional Long values: creation, update and a duration.
 */
package com.fensaren.data.order.model.detail

data class Times(
    val create_at: Long?,
    val duration: Long?,
    val update_at: Long?
)
