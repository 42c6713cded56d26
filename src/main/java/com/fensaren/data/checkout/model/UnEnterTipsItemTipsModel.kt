/*
 * Tip details of one item; only payment_method can be reassigned.
 */
package com.fensaren.data.checkout.model

data class UnEnterTipsItemTipsModel(
    val amount : Long?,
    val ratio : String?,
    val is_pre_auth:Boolean?,
    val is_settled: Boolean?,
    var payment_method: String?,
)
