/*
 * One failed item id, mutable and nullable, starting as an empty string.
 */
package com.fensaren.data.order.model.confirm

data class FailedDishesItems(
    var item_id: String? = ""
)
