/*
 * Keeps the order receipt top bar as a stored composable lambda that draws the common app bar with
 * the localized order receipt title.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_printer.R

object OrderReceiptAppBar {

    val content: @Composable () -> Unit = {
        CommonAppBar(
            title = stringResource(id = R.string.printer_order_receipt)
        )
    }
}
