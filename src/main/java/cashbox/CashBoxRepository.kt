package cashbox

import android.app.Application
import android.content.Context
import app.stripe.TerminalManager
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.models.PaymentIntent

/**
 * Takes a created Stripe payment intent through the connected reader: the card is collected, then
 * the intent is confirmed. Either step's failure goes to onError.
 */
class CashBoxRepository {
    companion object {
        /**
         * Refreshes the card reader's session once the terminal SDK is up: its cached connection
         * token is dropped, so the next payment asks the backend for a fresh one.
         */
        fun refresh(ctx: Context) {
            if (Terminal.isInitialized()) TerminalManager.initTerminal(ctx.applicationContext as Application)
        }
    }

    fun processPaymentIntent(pi: PaymentIntent, onSucceed: (PaymentIntent) -> Unit, onError: (Exception) -> Unit) {
        TerminalManager.collectPaymentMethod(pi, { collected ->
            TerminalManager.confirmPaymentIntent(collected, onSucceed, onError)
        }, onError)
    }
}
