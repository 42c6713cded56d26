/*
 * Today's hours: a local day name, the closed, spill_over and twenty_four_hours_open flags, plus
 * slots.
 */
package com.fensaren.data.delivery.go_food.model

data class Today(
    var closed: Boolean? = false,
    var local_day_name: String? = "",
    var slots: List<Slot>? = listOf(),
    var spill_over: Boolean? = false,
    var twenty_four_hours_open: Boolean? = false
)
