package cashbox

import app.stripe.TerminalManager
import com.stripe.stripeterminal.external.models.PaymentIntent

/**
 * Takes a created Stripe payment intent through the connected reader: the card is collected, then
 * the intent is confirmed. Either step's failure goes to onError.
 */
class CashBoxRepository {
    fun processPaymentIntent(pi: PaymentIntent, onSucceed: (PaymentIntent) -> Unit, onError: (Exception) -> Unit) {
        TerminalManager.collectPaymentMethod(pi, { collected ->
            TerminalManager.confirmPaymentIntent2(collected, onSucceed, onError)
        }, onError)
    }
}
