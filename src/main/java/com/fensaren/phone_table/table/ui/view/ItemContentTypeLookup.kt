package com.fensaren.phone_table.table.ui.view

import com.fensaren.phone_table.table.model.FilterBarItemModel

// All items share the default (unspecified) content type.
class ItemContentTypeLookup(private val items: List<FilterBarItemModel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing the list still throws for an out-of-range index.
        items[index]
        return null
    }
}
