/*
 * A content-type function that ignores the item and always returns null.
 */
package com.fensaren.phone_order.place_order.ui.view

object PlaceOrderDishNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
