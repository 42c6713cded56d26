/*
 * Records "select_bluetooth_printer" as the active sheet key, clears focus and opens the bottom
 * sheet; implementing () -> Unit lets an instance serve directly as an onClick callback.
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
internal class BluetoothPrinterClick(
    private val state: MutableState<String>,
    private val focusManager: FocusManager,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        state.value = "select_bluetooth_printer"
        focusManager.clearFocus()
        // launch returns at once, so the click never waits on the sheet call.
        scope.launch { showSheet(sheetState) }
    }
}
