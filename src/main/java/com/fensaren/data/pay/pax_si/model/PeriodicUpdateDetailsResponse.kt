/*
 * Holds the parsed reply to a periodic update: a result code with optional message and report,
 * transaction and session details, credit and debit totals, and acquirer payment summaries grouped
 * by debit or credit and by NIS or USD.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from the SerializedName annotations; report has none, so it maps to a key named
 * report.
 */
data class PeriodicUpdateDetailsResponse(
    @SerializedName("result_code") val resultCode: Int,
    @SerializedName("result_msg") val resultMsg: String?,
    val report: String?,
    @SerializedName("num_transactions_transmitted") val numTransactionsTransmitted: Int?,
    @SerializedName("session_num") val sessionNum: String?,
    @SerializedName("total_credit_amount") val totalCreditAmount: Int?,
    @SerializedName("total_debit_amount") val totalDebitAmount: Int?,
    @SerializedName("acquirer_debit_payments_nis") val acquirerDebitPaymentsNIS: List<AcquirerPaymentSummary> = emptyList(),
    @SerializedName("acquirer_debit_payments_usd") val acquirerDebitPaymentsUSD: List<AcquirerPaymentSummary> = emptyList(),
    @SerializedName("acquirer_credit_payments_nis") val acquirerCreditPaymentsNIS: List<AcquirerPaymentSummary> = emptyList(),
    @SerializedName("acquirer_credit_payments_usd") val acquirerCreditPaymentsUSD: List<AcquirerPaymentSummary> = emptyList()
)
