/*
 * A no-argument action that calls PrinterRouter.createAddLordeRex when invoked.
 */
package app.selftest

import app.lorderex.PrinterRouter

object ClearPrinterAction : () -> Unit {
    override fun invoke() {
        PrinterRouter.createAddLordeRex()
    }
}
