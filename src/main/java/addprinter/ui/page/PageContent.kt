package addprinter.ui.page

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

@Composable
fun PageContent(model: AddPrinterViewModel) {
    // The action view is composed only while model.isEditMode() returns true when this runs. Otherwise the
    // bar shows just the title.
    CommonAppBar(
        title = stringResource(R.string.printer_add_printer),
        actions = { if (model.isEditMode()) AppBarActionView() },    // 右边的 actionitem
        contentPadding = PaddingValues(end = 40.dp)
    )
}
