/*
 * Marks the view model busy by setting isBusy to true; nothing here resets it.
 */
package addprinter.ui.page

import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

internal class ShowProgressAction(
    private val viewModel: AddPrinterViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.isBusy.value = true
    }
}
