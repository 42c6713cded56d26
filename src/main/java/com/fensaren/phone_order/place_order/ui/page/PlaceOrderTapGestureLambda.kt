/*
 * Handles taps on the expanded-sheet overlay by waiting for taps and giving each tap's offset to
 * an action built from the scope and sheet state.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

internal class PlaceOrderTapGestureLambda(
    private val scope: CoroutineScope,
    private val state: BottomSheetScaffoldState,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerScope: PointerInputScope) {
        pointerScope.detectTapGestures(onTap = TapOffsetAction(scope, state))
    }
}
