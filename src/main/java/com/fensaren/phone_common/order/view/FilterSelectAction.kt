/*
 * Zero-argument callback that forwards the bound model's value to onSelected each time it runs.
 */
package com.fensaren.phone_common.order.view

import com.fensaren.phone_common.order.model.FilterModel

class FilterSelectAction(
    private val onSelected: (Any?) -> Unit,
    private val model: FilterModel
) : Function0<Unit> {
    override fun invoke() {
        onSelected(model.value)
    }
}
