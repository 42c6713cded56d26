/*
 * Carries an order's merchant and user remarks; either one may be null.
 */
package com.fensaren.data.order.model.detail

data class Remarks(
    val merchant_remarks: String?,
    val user_remarks: String?
)
