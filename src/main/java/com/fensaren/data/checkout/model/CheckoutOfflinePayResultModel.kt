/*
 * Describes one payment result as a plain data holder with no logic. Most fields are nullable and
 * default to empty, false or zero, while amount, payment_status and failed_reason have no default
 * and must always be passed, possibly as null.
 */
package com.fensaren.data.checkout.model

/**
 * Equality, hashCode and copy come from the data class and cover every constructor field,
 * including error_dishes_items.
 */
data class CheckoutOfflinePayResultModel(
    val amount: Long?,
    val checkout_record_id: String? = "",
    val currency: String? = "",
    val external_channel: String? = "",
    val external_payment_id: String? = "",
    val is_order_closed: Boolean? = false,
    val is_sync: Boolean = false,
    val payment_channel: String? = "",
    val payment_sub_channel: String? = "",
    val payment_form: String? = "",
    val payment_id: String = "",
    val payment_record_id: String = "",
    val payment_no: String? = "",
    val payment_time: Long? = 0,
    val payment_status: String?,
    val error_dishes_items: List<ErrorDishesItemsModel>? = emptyList(),
    val failed_reason: String?,
    val terminal_invoice_number: String? = "",
)
