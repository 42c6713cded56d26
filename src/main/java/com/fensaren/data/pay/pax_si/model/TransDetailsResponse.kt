/*
 * Holds the transaction details reply as a Gson-mapped data class, with nested Brand, Acquirer,
 * Issuer, PosEntryMode and EMVTransType values parsed from their own JSON objects.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches JSON keys by the SerializedName strings, so Kotlin property names can change freely
 * but the key strings must match the payload; origTpeId is the only property declared nullable.
 */
data class TransDetailsResponse(
    @SerializedName("trans_POS_id") val transPosId: String,
    @SerializedName("trans_TPE_id") val transTpeId: String,
    @SerializedName("amount") val amount: Int,
    @SerializedName("brand") val brand: Brand,
    @SerializedName("acquirer") val acquirer: Acquirer,
    @SerializedName("issuer") val issuer: Issuer,
    @SerializedName("card_number") val cardNumber: String,
    @SerializedName("expiry_date_yymm") val expiryDateYymm: String,
    @SerializedName("pos_entry_mode") val posEntryMode: PosEntryMode,
    @SerializedName("auth_code_manpik") val authCodeManpik: Int,
    @SerializedName("rrn") val rrn: String,
    @SerializedName("issuer_auth_num") val issuerAuthNum: String,
    @SerializedName("acquirer_merchantID") val acquirerMerchantId: String,
    @SerializedName("emv_trans_type") val emvTransType: EMVTransType,
    @SerializedName("trans_time") val transTime: List<Int>,
    @SerializedName("is_cancel") val isCancel: Boolean,
    @SerializedName("orig_TPE_id") val origTpeId: String?
)
