/*
 * Carries a payment response: requested transaction and tip amounts stay mutable, while card,
 * identifier and device details are fixed at construction and later host fields are optional.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxSiPayResponseModel(
    var requestTransactionAmount: Long,
    var requestTipAmount: Long,
    val cardType: String,
    val cardNo: String,
    val globalUid: String,
    val hostReferenceNumber: String,
    val deviceSn: String,
    val authCode: String = "",
    val edcType: String = "",
    val entryMethod: String = "",
    val transactionTime: String = "",
    val terminalID: String = "",
    val ecrReferenceNumber: String = "",
    val responseCode: String = "",
)
