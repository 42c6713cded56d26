/*
 * Wraps CommonAppBar with the connect-printer title string and a 1 dp elevation.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_printer.R

object PrinterConnectGuideAppBar {
    /**
     * Stored as a composable lambda so it can be passed as a slot value.
     */
    val content: @Composable () -> Unit = {
        CommonAppBar(
            title = stringResource(id = R.string.printer_connect_the_printer),
            elevation = 1.dp
        )
    }
}
