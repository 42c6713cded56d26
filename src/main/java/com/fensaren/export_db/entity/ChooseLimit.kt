/*
 * Mutable data class holding max_choose and min_choose, both defaulting to zero.
 */
package com.fensaren.export_db.entity

data class ChooseLimit(
    var max_choose: Int = 0,
    var min_choose: Int = 0
)
