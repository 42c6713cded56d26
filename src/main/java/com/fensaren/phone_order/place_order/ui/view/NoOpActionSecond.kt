/*
 * A function object that does nothing when invoked and returns Unit.
 */
package com.fensaren.phone_order.place_order.ui.view

class NoOpActionSecond : () -> Unit {
    override fun invoke() = Unit
}
