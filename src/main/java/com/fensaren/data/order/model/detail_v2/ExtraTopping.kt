/*
 * Holds an id, a name and a Values list, each defaulting to empty.
 */
package com.fensaren.data.order.model.detail_v2

data class ExtraTopping(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList(),
)
