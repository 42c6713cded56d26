/*
 * Wraps Material's ModalBottomSheetLayout in one remembered sheet state and coroutine scope, and
 * passes both to the sheet and the screen content so either side can open or close the sheet.
 * Unless the caller passes its own check, NotHalfExpandedCheck refuses the HalfExpanded state. The
 * sheet starts at value, and a back press hides it once it is expanded.
 */
package com.fensaren.phone_common.ui.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.contentColorFor
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalMaterialApi::class)
fun CommonModalBottomSheetLayout(
    modifier: Modifier = Modifier,
    value: ModalBottomSheetValue = ModalBottomSheetValue.Hidden,
    confirmValueChange: ((ModalBottomSheetValue) -> Boolean)? = null,
    backgroundColor: Color = MaterialTheme.colors.surface,
    contentColor: Color = contentColorFor(backgroundColor),
    sheetContent: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
    content: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
) {
    // NotHalfExpandedCheck is used only when confirmValueChange is null, so a custom check fully
    // replaces it.
    val modalBottomSheetState = rememberModalBottomSheetState(
        initialValue = value,
        confirmValueChange = confirmValueChange ?: NotHalfExpandedCheck
    )
    // This scope is tied to the composition, so show and hide coroutines launched from it are
    // cancelled when the layout leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // Back press collapses the sheet only while it is fully expanded
    BackHandler(enabled = modalBottomSheetState.currentValue == ModalBottomSheetValue.Expanded) {
        coroutineScope.launch { modalBottomSheetState.hide() }
    }
    // Only the top corners stay rounded, so the sheet meets the bottom edge of the screen flush.
    val sheetShape = AppShapes.medium.copy(bottomStart = CornerSize(0.dp), bottomEnd = CornerSize(0.dp))
    ModalBottomSheetLayout(
        sheetContent = { sheetContent(modalBottomSheetState, coroutineScope) },
        modifier = modifier,
        sheetState = modalBottomSheetState,
        sheetShape = sheetShape,
        sheetElevation = 0.dp,
        sheetBackgroundColor = backgroundColor,
        sheetContentColor = contentColor
    ) {
        content(modalBottomSheetState, coroutineScope)
    }
}

/**
 * Call this from a coroutine, such as the scope passed to the lambdas, because show suspends while
 * the sheet animates.
 */
@ExperimentalMaterialApi
suspend fun showSheet(state: ModalBottomSheetState) {
    state.show()
}
