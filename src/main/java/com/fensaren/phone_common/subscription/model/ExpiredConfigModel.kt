/*
 * Holds nullable expiration data: state, days left, text, image and renewal link.
 */
package com.fensaren.phone_common.subscription.model

data class ExpiredConfigModel(
    val state: Int?,
    val left_expiration_days: Int?,
    val text:String?,
    val img:String?,
    val renew_link:String?
)
