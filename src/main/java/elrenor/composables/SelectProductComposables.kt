/*
 * Provides the top app bar lambda for the product selection screen, which is a CommonAppBar with a
 * localized title.
 */
package elrenor.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_printer.R

object SelectProductComposables {
    val selectProductLambda: @Composable () -> Unit = {
        CommonAppBar(
            title = stringResource(R.string.printer_select_product),
        )
    }
}
