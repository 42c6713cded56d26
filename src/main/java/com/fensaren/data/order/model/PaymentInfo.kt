/*
 * Holds one order's payment record parsed by Gson, with each SerializedName mapping a snake_case
 * JSON key to a property; only payMethod is non-nullable.
 */
package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

data class PaymentInfo(
    @SerializedName("pay_amount_infos")
    val payAmountInfo: List<PayInfo>?,
    @SerializedName("pay_time")
    val payTime: Long?,
    @SerializedName("payment_method")
    val payMethod:String,
    @SerializedName("transaction_fee")
    val transactionFee: Long?,
    @SerializedName("change_amount")
    val changeAmount: Long?,
    @SerializedName("cashier_name")
    val cashier_name: String?
)
