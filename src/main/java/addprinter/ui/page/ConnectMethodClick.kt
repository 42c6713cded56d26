/*
 * Same click pattern with the "select_printer_connect_method" key: the key is written first, focus
 * is cleared, then the bottom sheet is shown.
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
internal class ConnectMethodClick(
    private val state: MutableState<String>,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        state.value = "select_printer_connect_method"
        // Removes focus from any focused input before the sheet covers the page.
        focusManager.clearFocus()
        scope.launch { showSheet(sheetState) }
    }
}
