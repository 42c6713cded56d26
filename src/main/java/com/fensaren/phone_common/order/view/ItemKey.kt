/*
 * Maps a grid index to the key computed for that item.
 */
package com.fensaren.phone_common.order.view

class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
