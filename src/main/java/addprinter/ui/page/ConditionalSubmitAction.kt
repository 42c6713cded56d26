/*
 * Runs the view model's duplicate check only when built with enabled true; otherwise invoking does
 * nothing.
 */
package addprinter.ui.page

import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

class ConditionalSubmitAction(
    private val enabled: Boolean,
    private val model: AddPrinterViewModel
) : () -> Unit {
    override fun invoke() {
        if (enabled) {
            model.checkDuplicate()
        }
    }
}
