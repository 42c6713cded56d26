/*
 * A no-argument action that calls TerminalRoutes.addPaymentTerminalRoute when invoked.
 */
package app.selftest

import app.terminal.TerminalRoutes

object ResetHardwareAction : () -> Unit {
    override fun invoke() {
        TerminalRoutes.addPaymentTerminalRoute()
    }
}
