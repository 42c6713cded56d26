/*
 * Process-wide scan event flow with success and failure event names; it has no replay, so
 * collectors that start late miss earlier events.
 */
package com.fensaren.hardware.common.event

import kotlinx.coroutines.flow.MutableSharedFlow

object ScanEvent {

    val scanEvent: MutableSharedFlow<EventModel> = MutableSharedFlow()

    const val scan_event_failed = "scan_event_failed"

    const val scan_event_success = "scan_event_success"

}
