/*
 * Singleton action with an empty body, usable wherever one's required.
 */
package com.fensaren.phone_order.place_order.ui.view

object NoOpActionFifth : () -> Unit {
    override fun invoke() {}
}
