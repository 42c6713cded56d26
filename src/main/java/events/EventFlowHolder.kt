package events

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Printer connection events of PrinterConnectionManager: "success", "failed" and
 * "event_printer_reconnect".
 */
object EventFlowHolder {
    val flow = MutableSharedFlow<String>(extraBufferCapacity = 16)
}
