/*
 * Collects events from a flow and, for event "4097" only, collapses the bottom sheet and then
 * hides the keyboard.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private class SheetEventCollector(
    private val scope: CoroutineScope,
    private val state: BottomSheetScaffoldState,
    private val controller: SoftwareKeyboardController?,
) : FlowCollector<EventModel<*>> {
    override suspend fun emit(value: EventModel<*>) {
        // Every other event code is ignored.
        if (value.event != "4097") return
        // Launched so emit returns at once instead of suspending until the collapse finishes; the
        // keyboard hides only after collapse returns.
        scope.launch {
            state.bottomSheetState.collapse()
            controller?.hide()
        }
    }
}
