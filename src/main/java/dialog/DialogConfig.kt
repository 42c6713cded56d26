package dialog

import androidx.compose.ui.window.DialogProperties

/**
 * What a confirm dialog shows: a title, a message with an optional detail line under it, the two
 * button labels, the window behaviour, and what each button does.
 */
data class DialogConfig(
    val title: String = "",
    val message: String = "",
    val detail: String = "",
    val confirmText: String = "",
    val cancelText: String = "",
    val properties: DialogProperties = DialogProperties(),
    val onConfirm: () -> Unit = {},
    val onCancel: () -> Unit = {},
)
