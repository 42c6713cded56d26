/*
 * Holds one transaction's result fields as Gson reads them, with each property bound to a
 * snake_case JSON key by SerializedName. Every parameter defaults to null, so Kotlin also emits a
 * no-argument constructor, and keys missing from the JSON leave their fields null.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * The acquirer field decodes through AcquirerAdapter, so an acquirer code with no matching
 * constant makes the whole parse throw instead of leaving the field null. The two receipt lists
 * stay null when their keys are absent, which is different from an empty list.
 */
data class BaseTransactionResultDetails(
    @SerializedName("result_code")
    val resultCode: Int? = null,

    @SerializedName("result_msg")
    val resultMsg: String? = null,

    @SerializedName("trans_POS_id")
    val transPosId: String? = null,

    @SerializedName("trans_TPE_id")
    val transTpeId: String? = null,
    @SerializedName("brand")
    val brand: Brand? = null,

    @SerializedName("acquirer")
    val acquirer: Acquirer? = null,

    @SerializedName("issuer")
    val issuer: Issuer? = null,

    @SerializedName("card_number")
    val cardNumber: String? = null,

    @SerializedName("pos_entry_mode")
    val posEntryMode: PosEntryMode? = null,

    @SerializedName("auth_code_manpik")
    val authCodeManpik: Int? = null,

    @SerializedName("rrn")
    val rrn: String? = null,

    @SerializedName("issuer_auth_num")
    val issuerAuthNum: String? = null,

    @SerializedName("acquirer_merchantID")
    val acquirerMerchantId: String? = null,

    @SerializedName("gateway_token")
    val gatewayToken: String? = null,

    @SerializedName("merchant_receipt")
    val merchantReceipt: List<ReceiptItem>? = null,

    @SerializedName("customer_receipt")
    val customerReceipt: List<ReceiptItem>? = null,

    @SerializedName("trans_record")
    val transRecord: String? = null

)
