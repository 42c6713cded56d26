/*
 * Named group of Values entries with non-null fields that default to empty.
 */
package com.fensaren.data.order.model.detail_v2

data class ExtraNeeding(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList()
)
