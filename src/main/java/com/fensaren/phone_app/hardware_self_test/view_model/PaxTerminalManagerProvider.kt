/*
 * Factory function object that builds a new PaxTerminalManager each time it is invoked.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import app.payment.pax.PaxTerminalManager

internal object PaxTerminalManagerProvider : () -> PaxTerminalManager {
    override fun invoke(): PaxTerminalManager = PaxTerminalManager()
}
