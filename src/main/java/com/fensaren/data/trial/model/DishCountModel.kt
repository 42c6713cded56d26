/*
 * Holds one dish total, which is zero unless a value is given.
 */
package com.fensaren.data.trial.model

data class DishCountModel(
    var dishes_total: Int = 0
)
