/*
 * Confirms a keypad-entered tip: a positive amount goes to the confirmation callback, while zero
 * or less shows a short toast instead.
 */
package app.checkout.tip

import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_checkout.R

class ConfirmTipAction(
    private val onTipConfirmed: (Long) -> Unit,
    private val tipState: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        if (tipState.value > 0) {
            onTipConfirmed(tipState.value)
        } else {
            ToastUtils.showShort(R.string.checkout_tip_option_required)
        }
    }
}
