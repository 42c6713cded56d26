/*
 * Tap handler that collapses the bottom sheet wherever the tap lands; the offset is ignored.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TapOffsetAction(
    private val scope: CoroutineScope, private val state: BottomSheetScaffoldState
) : (Offset) -> Unit {
    override fun invoke(v: Offset) {
        // Collapse suspends, so it runs in the given scope.
        scope.launch { state.bottomSheetState.collapse() }
    }
}
