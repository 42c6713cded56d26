package app.checkout.tip

import androidx.compose.runtime.MutableState

// Appends one keypad digit to the right of the current amount
class DigitAppendAction(private val tipState: MutableState<Long>) : (Long) -> Unit {
    override fun invoke(digit: Long) {
        // Shifts the amount one decimal place left: 12 with digit 5 becomes 125.
        tipState.value = tipState.value * 10 + digit
    }
}
