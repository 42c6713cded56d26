/*
 * Same shape as ExtraNeeding: non-null id, name and Values list, each defaulting to empty.
 */
package com.fensaren.data.order.model.detail_v2

data class ExtraOptions(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList()
)
