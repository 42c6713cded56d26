/*
 * Supplies the Stripe Terminal SDK with connection tokens by handing back a stored secret string
 * that can be replaced later.
 */
package app.stripe

import app.log.AppLogger
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.models.ConnectionTokenException

class SecretConnectionTokenProvider(
    var secret: String,
) : ConnectionTokenProvider {

    /**
     * Answers synchronously with whatever secret is stored, even an empty one; no request is made
     * here.
     */
    override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
        try {
            AppLogger.log("===Stripe=== fetchConnectionToken")
            callback.onSuccess(secret)
        } catch (ex: Exception) {
            // Inform the SDK of the failure
            callback.onFailure(ConnectionTokenException("Failed to fetch connection token", ex))
        }
    }
}
