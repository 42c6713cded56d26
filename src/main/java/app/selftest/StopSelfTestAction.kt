/*
 * Invoking calls TerminalRoutes.addPaymentTerminalRoute, the same call ResetHardwareAction makes.
 */
package app.selftest

import app.terminal.TerminalRoutes

object StopSelfTestAction : () -> Unit {
    override fun invoke(){
        TerminalRoutes.addPaymentTerminalRoute()
    }
}
