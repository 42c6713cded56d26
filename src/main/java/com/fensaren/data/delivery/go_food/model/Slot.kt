/*
 * One opening slot given as open and close time strings.
 */
package com.fensaren.data.delivery.go_food.model

data class Slot(
    var close_time: String? = "",
    var open_time: String? = ""
)
