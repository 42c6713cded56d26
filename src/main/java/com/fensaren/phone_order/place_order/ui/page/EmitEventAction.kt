/*
 * Action that emits event "4097" with data false on the shared idle-event flow, which
 * SheetEventCollector turns into a sheet collapse.
 */
package com.fensaren.phone_order.place_order.ui.page

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.ui.base.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EmitEventAction(
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // The emit runs inside a coroutine launched in the given scope.
        scope.launch {
            BaseActivity.IdleTimerHandler.getIdleEvents().emit(
                EventModel(
                    event = "4097",
                    data = false
                )
            )
        }
    }
}
