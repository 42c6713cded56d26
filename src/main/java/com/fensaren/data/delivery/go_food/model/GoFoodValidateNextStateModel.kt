/*
 * Nested in GoFoodValidateModel; its three fields are nullable and default to null.
 */
package com.fensaren.data.delivery.go_food.model

data class GoFoodValidateNextStateModel (
    var state : String? = null,
    var destination : String? = null,
    var timer_in_seconds : Int? = null
)
