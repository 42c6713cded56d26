/*
 * Action that flips the bottom sheet between expanded and collapsed on each call.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.material.BottomSheetScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ToggleSheetAction(
    private val scope: CoroutineScope, private val state: BottomSheetScaffoldState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The check runs inside the launched coroutine; any state that is not expanded leads
            // to expand.
            if (state.bottomSheetState.isExpanded) {
                state.bottomSheetState.collapse()
            } else {
                state.bottomSheetState.expand()
            }
        }
    }
}
