/*
 * Flips the boolean state on each call: false to true, then back.
 */
package addprinter.ui.page

import androidx.compose.runtime.MutableState

internal class ToggleStateAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}
