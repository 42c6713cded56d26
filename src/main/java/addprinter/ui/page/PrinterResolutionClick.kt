/*
 * Opens the bottom sheet for choosing printer resolution, after storing the
 * "select_printer_resolution" key in the string state and clearing focus.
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
internal class PrinterResolutionClick(
    private val state: MutableState<String>,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // Only this written key sets the handler apart from the other two sheet-opening clicks,
        // which run the same three steps.
        state.value = "select_printer_resolution"
        focusManager.clearFocus()
        scope.launch { showSheet(sheetState) }
    }
}
