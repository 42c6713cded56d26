package elrenor.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_printer.R

object SelectProductComposables {
    /**
     * Passes an explicit 1 dp divider height; the kitchen receipt bar leaves it unset.
     */
    val selectProductLambda: @Composable () -> Unit = {
        CommonAppBar(
            title = stringResource(R.string.printer_select_product),
            dividerHeight = 1.dp,
        )
    }
}
