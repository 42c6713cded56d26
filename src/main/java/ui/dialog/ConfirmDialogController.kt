/*
 * Holds Compose state for one confirm dialog and one short text hint, shared across the whole app.
 * show publishes dialog parameters whose callbacks reset paramsState to null first. showText and
 * showAnnotated each fill one of the two text states, clear the other, and record the tag and
 * duration.
 */
package ui.dialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.flow.MutableStateFlow

object ConfirmDialogController {
    private val dismissFlow = MutableStateFlow<Any?>(null)
    val paramsState: MutableState<CommonConfirmParams?> = mutableStateOf(null)
    val textState: MutableState<String> = mutableStateOf("")
    val annotatedTextState: MutableState<AnnotatedString?> = mutableStateOf(null)

    var tag: Int? = null

    /**
     * 文本轻提示显示多久
     */
    var durationMillis: Long = 1000
        private set

    /**
     * Wraps each callback so the dialog is cleared before the original callback runs.
     */
    fun show(params: CommonConfirmParams) {
        // copy keeps every other field. Clearing runs before the original callback, so a callback
        // that calls show again is not overwritten.
        paramsState.value = params.copy(
            onConfirm = {
                paramsState.value = null
                params.onConfirm()
            },
            onCancel = {
                paramsState.value = null
                params.onCancel()
            },
            onDismissRequest = {
                paramsState.value = null
                params.onDismissRequest()
            }
        )
    }

    fun showAnnotated(text: AnnotatedString, tag: Int? = null, durationMillis: Long = 1000L) {
        // Clearing the plain text leaves only the annotated text set, the mirror of showText.
        textState.value = ""
        annotatedTextState.value = text
        this.tag = tag
        this.durationMillis = durationMillis
    }

    fun showText(text: String, tag: Int? = null, durationMillis: Long = 1000L) {
        textState.value = text
        annotatedTextState.value = null
        this.tag = tag
        this.durationMillis = durationMillis
    }
}
