/*
 * Holds an OTP token with its expiry and length, plus a nested next state; each field is null by
 * default.
 */
package com.fensaren.data.delivery.go_food.model

data class GoFoodValidateModel (
    var otp_token : String? = null,
    var otp_expires_in : Int? = null,
    var otp_length : Int? = null,
    var next_state : GoFoodValidateNextStateModel? = null
)
