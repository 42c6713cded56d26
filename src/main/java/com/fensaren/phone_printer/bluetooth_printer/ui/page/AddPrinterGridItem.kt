/*
 * Supplies a lazy-grid cell holding the add-printer button.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import app.lorderex.PrinterRouter
import widget.AddPrinterButton

object AddPrinterGridItem {
    /**
     * The LazyGridItemScope receiver lets this lambda be passed directly as a grid item's content.
     */
    val content: @Composable (LazyGridItemScope.() -> Unit) = {
        AddPrinterButton {
            // Tapping the add button calls createAddLordeRex.
            PrinterRouter.createAddLordeRex()
        }
    }
}
