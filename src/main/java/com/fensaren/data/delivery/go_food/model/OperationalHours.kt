/*
 * Holds a nullable today entry that defaults to a new Today instance.
 */
package com.fensaren.data.delivery.go_food.model

data class OperationalHours (
    var today: Today? = Today()
)
