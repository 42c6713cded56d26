/*
 * Adapts a per-item span function to the index-based form a lazy grid expects, calling it with the
 * grid's scope as receiver.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpan(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return scope.span(items[index])
    }
}
