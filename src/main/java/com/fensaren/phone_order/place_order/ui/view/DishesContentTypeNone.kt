/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.fensaren.phone_order.place_order.ui.view

object DishesContentTypeNone : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
