/*
 * Bundles what one confirm dialog needs (texts, button labels and layout, window properties,
 * callbacks and an optional custom composable) as an immutable value that
 * ConfirmDialogController.show copies with wrapped callbacks.
 */
package ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.window.DialogProperties
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.ButtonArrangement

/**
 * Button labels default to string resources that are read each time an instance is built without
 * them.
 */
data class CommonConfirmParams(
    val title: String = "",
    val content: String = "",
    val contentAnnotatedString: AnnotatedString? = null,
    val subContent: String = "",
    val confirmButtonText: String = StringUtils.getString(R.string.common_confirm),
    val cancelButtonText: String = StringUtils.getString(R.string.common_cancel),
    val buttonArrangement: ButtonArrangement = ButtonArrangement.Horizontal,
    val properties: DialogProperties = DialogProperties(),
    val onConfirm: () -> Unit = {},
    val onCancel: () -> Unit = {},
    val onDismissRequest: () -> Unit = {},
    val customizeView: (@Composable () -> Unit)? = null,
)
