package app.checkout.tip

import androidx.compose.runtime.MutableState

// Drops the last entered digit
class DigitDeleteAction(private val tipState: MutableState<Long>) : () -> Unit {
    override fun invoke() {
        // Integer division drops the last digit: 125 becomes 12, and 0 stays 0.
        tipState.value = tipState.value / 10
    }
}
