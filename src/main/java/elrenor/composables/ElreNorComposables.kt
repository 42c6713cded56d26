/*
 * Holds the composable lambdas for the kitchen receipt page: a top app bar with a localized title,
 * and a scrollable content column that stacks the delivery and preparation receipts. ElreNorPage
 * passes them to its Scaffold's topBar and content slots, where the content lambda receives the
 * Scaffold's inner padding.
 */
package elrenor.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view.PreparationReceipt
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view.DeliveryReceipt

object ElreNorComposables {

    val elreNorLambda: @Composable () -> Unit = {
        CommonAppBar(
            title = stringResource(R.string.printer_kitchen_receipt)
        )
    }

    /**
     * Padding comes after verticalScroll, so it is applied inside the scrolled area and the space
     * kept clear for the bars scrolls along with the receipts.
     */
    val pageContentLambda: @Composable (PaddingValues) -> Unit = { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Column order sets display order: the delivery receipt on top, the preparation
            // receipt below it.
            DeliveryReceipt()
            PreparationReceipt()
        }
    }

}
