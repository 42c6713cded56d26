/*
 * The object builds one composable lambda and getContent hands out that same lambda to whoever
 * hosts the screen. Run inside composition, the lambda gets BluetoothPrinterAutoPrintViewModel and
 * stacks three parts: the app bar, the printer list, and a capped condition list with a save
 * button. That last part appears only when conditions exist. The list reads its conditions from
 * the same view model instance whose save the button calls.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_common.ui.view.CommonDividerBottomView
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.ui.page.AutoPrintListItemView
import com.fensaren.phone_printer.bluetooth_printer.ui.page.BluetoothPrinterListPage
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel

/**
 * Content of the printer management screen: the saved printers with their connection state, then
 * the auto-print conditions of the shop with a button that saves them.
 */
object BluetoothPrinterScreen {

    /**
     * viewModel only works inside composition. It returns the instance held by the nearest
     * ViewModelStoreOwner, so recompositions reuse it instead of creating a new one.
     */
    private val content: @Composable () -> Unit = {
        val autoPrint = viewModel<BluetoothPrinterAutoPrintViewModel>()
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            CommonAppBar()
            // weight(1f) gives the printer list all the height that the app bar and the auto-print
            // section leave over.
            Box(modifier = Modifier.weight(1f).padding(bottom = 40.dp)) {
                BluetoothPrinterListPage()
            }
            // With no conditions, neither the list nor the save button is emitted, so the screen
            // offers nothing to save.
            if (autoPrint.autoPrintConditions.isNotEmpty()) {
                // Capped at 600dp, so a long condition list scrolls within itself instead of
                // squeezing the printer list above it.
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 600.dp)) {
                    items(autoPrint.autoPrintConditions) { AutoPrintListItemView(it) }
                }
                CommonDividerBottomView {
                    CommonButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.common_save),
                        size = ButtonSize.Large,
                        onClick = { autoPrint.save() }
                    )
                }
            }
        }
    }

    fun getContent(): @Composable () -> Unit = content
}
