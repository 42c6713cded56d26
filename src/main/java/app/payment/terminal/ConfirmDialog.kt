package app.payment.terminal

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_app.R
import com.fensaren.phone_common.ui.view.CommonDialog

/** Asks before the kiosk's saved payment terminal is removed; dismissing it counts as cancel. */
@Composable
fun ConfirmDialog(cancel: () -> Unit, confirm: () -> Unit) = CommonDialog(
    visible = true,
    message = stringResource(R.string.kiosk_delete_confirm),
    onConfirm = confirm,
    onCancel = cancel,
    onDismissRequest = cancel
)
