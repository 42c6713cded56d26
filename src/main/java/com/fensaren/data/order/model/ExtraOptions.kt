/*
 * Groups a named extra option with its list of selectable values.
 */
package com.fensaren.data.order.model

data class ExtraOptions(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = listOf()
)
