/*
 * Marks the brand-selection step by setting the brand state to a fixed key, drops input focus,
 * then opens the bottom sheet from a coroutine in the given scope.
 */
package addprinter.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.fensaren.phone_common.ui.view.showSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class ClearFocusHideAction(
    private val brandState: MutableState<String>,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        brandState.value = "select_printer_brand"
        // Clearing focus first means no text field keeps input focus while the sheet is open.
        focusManager.clearFocus()
        scope.launch { showSheet(sheetState) }
    }
}
