/*
 * Holds create, update and duration longs, all defaulting to zero.
 */
package com.fensaren.data.order.model.detail_v2

data class TimeInfo(
    var create_at: Long = 0L,
    var duration: Long? = 0L,
    var update_at: Long = 0L
)
