/*
 * Collapses the bottom sheet; the caller must already be inside a coroutine.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.material.BottomSheetScaffoldState

internal suspend fun collapseSheetSuspend(
    state: BottomSheetScaffoldState,
) {
    state.bottomSheetState.collapse()
}
