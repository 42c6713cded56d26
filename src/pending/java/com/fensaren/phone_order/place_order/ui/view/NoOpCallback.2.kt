package com.fensaren.phone_order.place_order.ui.view

/**
 * A single shared instance for callers that need a callback that does nothing.
 */
object NoOpCallback : () -> Unit {
  override operator fun invoke() {}
}
