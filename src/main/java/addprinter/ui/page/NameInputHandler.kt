/*
 * Stores the picked text as the printer brand in the view model, then hides the bottom sheet; the
 * brand is set before the hide starts.
 */
package addprinter.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NameInputHandler(
    private val model: AddPrinterViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.printerBrand.value = text
        scope.launch { state.hide() }
    }
}
