/*
 * Event carrier that pairs an optional event name with an untyped, optional payload.
 */
package com.fensaren.hardware.common.event

class EventModel(
    val event: String? = "",
    val data: Any? = null,
)
