/*
 * Callback that stores each chosen resolution value in the view model's printWidth state.
 */
package addprinter.ui.page

import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

internal class ResolutionChangeHandler(
    private val viewModel: AddPrinterViewModel
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        viewModel.printWidth.value = it
    }
}
