/*
 * Stores the picked text as the selected DPI in the view model, then hides the bottom sheet; the
 * DPI is set before the hide starts.
 */
package addprinter.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TextInputHandler(
    private val model: AddPrinterViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.selectedDpi.value = text
        scope.launch { state.hide() }
    }
}
