/*
 * Maps a lazy list index to a key by passing the index and its item to the supplied key function.
 */
package com.fensaren.phone_table.table.ui.view

import com.fensaren.phone_table.table.model.FilterBarItemModel

class ItemKeyLookup(
    private val key: (Int, FilterBarItemModel) -> Any,
    private val items: List<FilterBarItemModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
