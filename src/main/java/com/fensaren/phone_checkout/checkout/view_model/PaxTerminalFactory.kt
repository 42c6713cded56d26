package com.fensaren.phone_checkout.checkout.view_model

import app.payment.pax.PaxTerminalManager

/** PaxTerminalManager 工厂 */
val paxTerminalFactory: () -> PaxTerminalManager = { PaxTerminalManager() }
