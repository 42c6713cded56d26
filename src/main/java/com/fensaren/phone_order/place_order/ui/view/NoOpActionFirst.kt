/*
 * A function object that does nothing when invoked and returns Unit.
 */
package com.fensaren.phone_order.place_order.ui.view

class NoOpActionFirst : () -> Unit {
    override fun invoke() = Unit
}
