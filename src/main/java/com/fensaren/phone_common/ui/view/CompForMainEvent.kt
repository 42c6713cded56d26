/*
 * Connects the shared state in ConfirmDialogController to the common dialog and toast, so setting
 * that state shows them. Each composable reads the state's value during composition, so a write
 * recomposes it, and dismissal clears the same state to remove the view.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.runtime.Composable
import ui.dialog.ConfirmDialogController

@Composable
fun CommonDialogForMainEvent() {
    // Reading value subscribes this composable to the state; null means no dialog, which is why
    // visible can be passed as true.
    val params = ConfirmDialogController.paramsState.value
    if (params != null) {
        CommonDialog(
            visible = true,
            title = params.title,
            message = params.content,
            annotatedMessage = params.contentAnnotatedString,
            subtitle = params.subContent,
            confirmText = params.confirmButtonText,
            cancelText = params.cancelButtonText,
            arrangement = params.buttonArrangement,
            properties = params.properties,
            onConfirm = params.onConfirm,
            onCancel = params.onCancel,
            onDismissRequest = params.onDismissRequest,
            content = params.customizeView
        )
    }
}

@Composable
fun CommonToastForMainEvent() {
    // The annotated toast is checked first, so a plain text toast waits until annotatedTextState
    // is cleared.
    val annotatedText = ConfirmDialogController.annotatedTextState.value
    if (annotatedText != null) {
        CommonToast(
            text = "",
            annotatedText = annotatedText,
            durationMillis = ConfirmDialogController.durationMillis,
            onDismissRequest = { ConfirmDialogController.annotatedTextState.value = null }
        )
    } else if (ConfirmDialogController.textState.value.isNotBlank()) {
        CommonToast(
            text = ConfirmDialogController.textState.value,
            durationMillis = ConfirmDialogController.durationMillis,
            onDismissRequest = { ConfirmDialogController.textState.value = "" }
        )
    }
}
