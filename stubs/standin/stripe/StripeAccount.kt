// Stand-in for Stripe's servers, as far as the two stand-ins here need them: the simulated reader
// (stubs/com/stripe/stripeterminal/Terminal) books each payment intent it confirms here, and the
// backend stand-in reads them as the real backend reads the shop's Stripe account through Stripe's
// API. Both run in this process.
package standin.stripe

import java.util.concurrent.ConcurrentHashMap

object StripeAccount {
    /** A confirmed payment intent: the amount charged in minor units and the metadata it carried. */
    class Charge(val intentId: String, val amount: Long, val currency: String, val succeeded: Boolean, val metadata: Map<String, String>)

    private val charges = ConcurrentHashMap<String, Charge>()

    fun book(charge: Charge) {
        charges[charge.intentId] = charge
    }

    fun charge(intentId: String): Charge? = charges[intentId]
}
