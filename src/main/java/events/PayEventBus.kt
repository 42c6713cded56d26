package events

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Process-wide bus for payment outcomes ("pay_success"): checkout emits, the ordering screen
 * listens to reset itself for the next guest. No replay, so only current collectors see an event.
 */
object PayEventBus {
    private val events = MutableSharedFlow<String>()

    fun eventFlow(): MutableSharedFlow<String> = events
}
