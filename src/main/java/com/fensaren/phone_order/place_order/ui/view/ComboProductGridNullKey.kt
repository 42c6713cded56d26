/*
 * A function object that ignores its argument and always returns null.
 */
package com.fensaren.phone_order.place_order.ui.view

private object ComboProductGridNullKey : (Any) -> Nothing? {
    override operator fun invoke(i: Any) = null
}
