/*
 * Process-wide NFC event flow with success and failure event names; it has no replay, so
 * collectors that start late miss earlier events.
 */
package com.fensaren.hardware.common.event

import kotlinx.coroutines.flow.MutableSharedFlow

object NFCEvent {

    val nfcEvent: MutableSharedFlow<EventModel> = MutableSharedFlow()

    const val nfc_event_failed = "nfc_event_failed"

    const val nfc_event_success = "nfc_event_success"

}
