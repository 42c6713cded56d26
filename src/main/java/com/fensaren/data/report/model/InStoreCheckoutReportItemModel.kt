/*
 * Holds one checkout report line: a named amount in a currency, every field nullable.
 */
package com.fensaren.data.report.model

data class InStoreCheckoutReportItemModel(
    val name: String?,
    val amount: Long?,
    val currency: String?,
    val sub_channel: String?,
    val payment_form: String?
)
