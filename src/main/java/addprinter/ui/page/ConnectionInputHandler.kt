/*
 * Stores the chosen connection type in the view model, starts hiding the sheet, and opens the
 * connect guide for the chosen type.
 */
package addprinter.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.lorderex.PrinterRouter

class ConnectionInputHandler(
    private val model: AddPrinterViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : (String) -> Unit {
    override fun invoke(text: String) {
        model.printerType.value = text
        scope.launch { state.hide() }
        // The guide opens for any value except exactly "usb", while the hide may still be running.
        if (model.printerType.value != "usb") {
            PrinterRouter.openConnectGuide(text)
        }
    }
}
