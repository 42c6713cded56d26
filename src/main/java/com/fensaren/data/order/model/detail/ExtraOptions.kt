/*
 * Mutable option holder whose defaults of empty strings and an empty list allow construction
 * without arguments.
 */
package com.fensaren.data.order.model.detail

data class ExtraOptions(
    var id: String = "",
    var name: String  = "",
    var values: List<Values> = emptyList()
)
