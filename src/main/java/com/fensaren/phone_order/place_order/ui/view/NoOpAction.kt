/*
 * Stateless singleton callback that does nothing each time it runs.
 */
package com.fensaren.phone_order.place_order.ui.view

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
