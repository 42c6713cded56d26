/*
 * Gson maps the JSON details of a cancel-transaction reply onto this immutable class. Each
 * @SerializedName fixes the exact JSON key, so property names can differ from it, as
 * "trans_POS_id" becomes transPosId. The nested Acquirer, Brand, Issuer, PosEntryMode and
 * ReceiptItem lists are built the same way.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection rather than through this constructor, so a key absent from the
 * JSON leaves its non-null property null.
 */
data class CancelTransactionResponseDetails(
    @SerializedName("acquirer")
    val acquirer: Acquirer,
    @SerializedName("acquirer_merchantID")
    val acquirerMerchantId: String,
    @SerializedName("auth_code_manpik")
    val authCodeManpik: Int,
    @SerializedName("brand")
    val brand: Brand,
    @SerializedName("card_number")
    val cardNumber: String,
    @SerializedName("customer_receipt")
    val customerReceipt: List<ReceiptItem>,
    @SerializedName("expiry_date_yymm")
    val expiryDateYymm: String,
    @SerializedName("gateway_token")
    val gatewayToken: String,
    @SerializedName("issuer")
    val issuer: Issuer,
    @SerializedName("issuer_auth_num")
    val issuerAuthNum: String,
    @SerializedName("merchant_receipt")
    val merchantReceipt: List<ReceiptItem>,
    @SerializedName("pos_entry_mode")
    val posEntryMode: PosEntryMode,
    @SerializedName("result_code")
    val resultCode: Int,
    @SerializedName("result_msg")
    val resultMsg: String,
    @SerializedName("rrn")
    val rrn: String,
    @SerializedName("trans_POS_id")
    val transPosId: String,
    @SerializedName("trans_TPE_id")
    val transTpeId: String,
    @SerializedName("trans_record")
    val transRecord: String
)
