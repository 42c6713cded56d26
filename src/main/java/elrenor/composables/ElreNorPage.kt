/*
 * Shows the kitchen receipt page by getting an ElreNorViewModel from the current
 * ViewModelStoreOwner and taking the Scaffold's top bar and content from ElreNorComposables. The
 * bottom bar depends on the view model's edit mode: in edit mode a delete button and a save button
 * sit side by side, otherwise a single full-width save button appears. Saving is gated on the
 * remark state, and both actions receive the hosting Activity.
 */
package elrenor.composables

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonDividerBottomView
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel

@Composable
fun ElreNorPage() {
    // The page must be hosted with an Activity as its LocalContext, because any other context
    // makes this cast throw; the Activity is later passed to the view model's actions.
    val context = LocalContext.current as Activity

    // Fails fast with an IllegalStateException carrying this message when no owner is provided,
    // instead of passing null to viewModel().
    val viewModelStoreOwner = LocalViewModelStoreOwner.current.let {
        checkNotNull(it) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
    }
    // viewModel() returns the same instance for this owner on every recomposition, so the view
    // model's state survives recomposition.
    val viewModel: ElreNorViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner
    )

    Scaffold(
        modifier = Modifier
            .fillMaxSize(),
        topBar = { ElreNorComposables.elreNorLambda() },
        bottomBar = {
            val enableSaveButton = !viewModel.remarkEnabled.value || !viewModel.remark.value.isBlank()
            CommonDividerBottomView {
                // Save is enabled when remarks are off or the remark has non-whitespace text. For
                // example, remarkEnabled true with remark "  " disables it, while remarkEnabled
                // false enables it whatever the remark holds.
                if (viewModel.editMode) {
                    // Both buttons carry weight 1f, so they split the row width equally after the
                    // 12dp gap.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CommonButton(
                            modifier = Modifier.weight(1f),
                            text = stringResource(R.string.common_delete),
                            style = ButtonStyle.OutlineAccent,
                            size = ButtonSize.Large,
                            onClick = { viewModel.finishWithReceiptId(context) },
                        )
                        // The click re-checks enableSaveButton as computed in the last
                        // composition, so submitReceipt runs only if saving was allowed then.
                        CommonButton(
                            modifier = Modifier.weight(1f),
                            text = stringResource(R.string.common_save),
                            size = ButtonSize.Large,
                            enabled = enableSaveButton,
                            onClick = {
                                if (enableSaveButton) {
                                    viewModel.submitReceipt(context)
                                }
                            },
                        )
                    }
                } else {
                    CommonButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.common_save),
                        size = ButtonSize.Large,
                        enabled = enableSaveButton,
                        onClick = {
                            if (enableSaveButton) {
                                viewModel.submitReceipt(context)
                            }
                        },
                    )
                }
            }
        },
        backgroundColor = Color.White,
        content = ElreNorComposables.pageContentLambda
    )
}
