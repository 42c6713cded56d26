package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this without calling the constructor, so a key absent from the JSON leaves a non-null
 * property null. Unannotated properties are matched by their exact Kotlin names, such as "rrn".
 */
data class CancelTransactionDetailsResponse(
    val acquirer: Int,
    @SerializedName("acquirer_merchantID")
    val acquirerMerchantID: String,
    @SerializedName("auth_code_manpik")
    val authCodeManpik: Int,
    val brand: Brand,
    @SerializedName("card_number")
    val cardNumber: String,
    @SerializedName("customer_receipt")
    val customerReceipt: List<ReceiptEntry>,
    @SerializedName("expiry_date_yymm")
    val expiryDate: String,
    @SerializedName("gateway_token")
    val gatewayToken: String,
    val issuer: Issuer,
    @SerializedName("issuer_auth_num")
    val issuerAuthNum: String,
    @SerializedName("merchant_receipt")
    val merchantReceipt: List<ReceiptEntry>,
    @SerializedName("pos_entry_mode")
    val posEntryMode: PosEntryMode,
    @SerializedName("result_code")
    val resultCode: Int,
    @SerializedName("result_msg")
    val resultMsg: String,
    val rrn: String,
    @SerializedName("trans_POS_id")
    val transPOSId: String,
    @SerializedName("trans_TPE_id")
    val transTPEId: String,
    @SerializedName("trans_record")
    val transRecord: String
)
