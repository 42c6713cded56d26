// Stand-in for the Stripe Terminal SDK's TerminalApplicationDelegate (com.stripe:stripeterminal-core).
// The real one hooks the SDK into the application's lifecycle; the simulated reader in Terminal
// needs no such hook, so this only notes that the application called it.
package com.stripe.stripeterminal

import android.app.Application

object TerminalApplicationDelegate {
    var application: Application? = null
        private set

    @JvmStatic
    fun onCreate(application: Application) {
        this.application = application
    }
}
