@file:JvmName("PhoneSubOrderDetailModelKt")

package com.fensaren.data.order.model.detail

const val type_sub_order_take_away = "take-away"

const val type_sub_order_in_store = "in-store"

const val type_sub_order_merchant_delivered = "merchant-delivered"

const val origin_sub_order_merchant = "merchant"

const val origin_sub_order_disoo = "disoo"

const val origin_sub_order_e_menu = "e-menu"

/**
 * Status values are upper case, while type and origin values are lower case and hyphenated. String
 * comparison in Kotlin is case-sensitive, so keep each spelling exactly as written.
 */
const val status_sub_order_abnormal = "ABNORMAL"

const val status_sub_order_confirmed = "CONFRIMED"

const val status_sub_order_unconfirmed = "UNCONFIRMED"

const val status_sub_order_cancelled = "CANCELLED"
