/*
 * Holds status plus next open and close strings, all defaulting to empty.
 */
package com.fensaren.data.delivery.go_food.model

data class OpenStatus (
    var next_close: String? = "",
    var next_open: String? = "",
    var status: String? = ""
)
