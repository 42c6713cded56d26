package event

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * App-wide events between screens, e.g. "web_page_register_success" with the new account's
 * LoginInfoModel, or "call_service_event_new" / "call_service_event_handled" with a
 * CallServiceEventModel. No replay: only current collectors see an event.
 */
object EventBus {
    private val events = MutableSharedFlow<EventModel<*>>(extraBufferCapacity = 16)

    fun events(): MutableSharedFlow<EventModel<*>> = events

    val eventFlow: MutableSharedFlow<EventModel<*>> get() = events

    /** How many call-waiter records are still unhandled, for the badges that show it. */
    val unreadCallServices = MutableStateFlow(0)

    fun refreshUnreadCallServices(total: Int) {
        unreadCallServices.value = total
    }
}
