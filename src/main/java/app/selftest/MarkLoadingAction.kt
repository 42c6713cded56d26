/*
 * Holds a Compose boolean state, a view model and a printer entity; invoking sets the state to
 * true before asking the model to connect that printer.
 */
package app.selftest

import androidx.compose.runtime.MutableState
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel

class MarkLoadingAction(
    private val state: MutableState<Boolean>,
    private val model: HardwareSelfTestViewModel,
    private val entity: PrinterEntity,
) : () -> Unit {
    override fun invoke() {
        state.value = true
        model.connectPrinter(entity)
    }
}
