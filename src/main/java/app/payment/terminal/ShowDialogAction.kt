/*
 * Sets the view model's loading flag to true and touches no other state.
 */
package app.payment.terminal

import com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel

class ShowDialogAction(
  private val model: AddPaymentTerminalViewModel,
) {
  fun showDialog() {
    model.loading.value = true
  }
}
