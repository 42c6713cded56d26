/*
 * Writes each boolean it receives into the wrapped flag state, for use as a callback.
 */
package app.checkout.tip

import androidx.compose.runtime.MutableState

class SetFlagAction(private val flagState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        flagState.value = value
    }
}
