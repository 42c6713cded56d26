/*
 * Key function that ignores whatever item it receives and always returns null.
 */
package com.fensaren.phone_common.order.view

class DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
