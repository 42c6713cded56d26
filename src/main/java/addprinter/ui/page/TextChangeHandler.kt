/*
 * Text-field change callback: writes every new string straight into the view model's printerName.
 */
package addprinter.ui.page

import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

internal class TextChangeHandler(
    private val viewModel: AddPrinterViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.printerName.value = it
    }
}
