package events

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Printer connection events of ConnectionManager2: "success", "failed" and
 * "event_printer_reconnect".
 */
object EventFlowHolder {
    val flow = MutableSharedFlow<String>(extraBufferCapacity = 16)
}
