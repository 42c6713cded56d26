/*
 * Holds an operator's nickname and user ID; both default to empty strings.
 */
package com.fensaren.data.checkout.model

data class OperatorInfo (
    var nickname : String = "",
    var user_id : String = ""
)
