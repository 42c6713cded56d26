package dialog

import androidx.compose.ui.text.AnnotatedString
import ui.dialog.CommonConfirmParams
import ui.dialog.ConfirmDialogController

/**
 * Shows dialogs and toasts from code that holds no composition (view models, helpers). Both go to
 * ConfirmDialogController, which the screens draw through CommonDialogForMainEvent and
 * CommonToastForMainEvent.
 */
object ToastHelper {

    fun showDialog(config: DialogConfig) {
        ConfirmDialogController.show(
            CommonConfirmParams(
                title = config.title,
                content = config.message,
                subContent = config.detail,
                confirmButtonText = config.confirmText,
                cancelButtonText = config.cancelText,
                properties = config.properties,
                onConfirm = config.onConfirm,
                onCancel = config.onCancel,
            )
        )
    }

    fun showToast(text: AnnotatedString) {
        ConfirmDialogController.showAnnotated(text)
    }
}
