/*
 * Emits "pay_success" on PayEventBus and then navigates to place-order, with the emit running
 * before navigation.
 */
package com.fensaren.phone_checkout.checkout.view_model

import events.PayEventBus
import app.navigation.PhoneOrderNavigator

internal class PaySuccessEmitter {
    suspend fun run() {
        PayEventBus.eventFlow().emit("pay_success")
        PhoneOrderNavigator.navigateToPlaceOrder(null, null, true, true)
    }
}
