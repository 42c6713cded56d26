/*
 * Maps a grid index to the content type computed for that item.
 */
package com.fensaren.phone_common.order.view

class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
