/*
 * Holds one payment record as a plain data carrier for Gson. It maps snake_case JSON keys onto
 * Kotlin properties through @SerializedName, while account, amount, currency and rrn use their
 * property names as keys. It has no behaviour of its own beyond the equality, copy and toString
 * that a data class generates.
 */
package com.fensaren.phone_checkout.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson can
 * use so that keys absent from the JSON keep these defaults. Only amount, tipsAmount and
 * commissionFeeAmount are var and can change after parsing. The key pay_sub_channel fills
 * childPaySubChannel, while paySubChannel reads pay_channel_group. Of all the properties, only
 * externalPayStatus defaults to null.
 */
data class PaymentInfoModel(
        val account: String? = "",
        var amount: Long = 0,
        @SerializedName("device_id") val deviceId: String? = "",
        @SerializedName("device_name") val deviceName: String? = "",
        @SerializedName("external_channel") val externalChannel: String? = "",
        @SerializedName("external_payment_id") val externalPaymentId: String? = "",
        @SerializedName("external_payment_id2") val externalPaymentId2: String? = "",
        @SerializedName("external_payment_id3") val externalPaymentId3: String? = "",
        @SerializedName("is_bar_tab_pre_auth_transaction") val isBarTabPreAuthTransaction: Boolean? = false,
        // payment channel
        @SerializedName("pay_channel") val payChannel: String = "",
        @SerializedName("pay_channel_group") val paySubChannel: String? = "",
        @SerializedName("payment_form") val paymentForm: String? = "",
        @SerializedName("tips_amount") var tipsAmount: Long = 0,
        @SerializedName("tips_rate") val tipsRate: String? = "",
        @SerializedName("is_no_tip_selected") val isNoTipSelected: Boolean = false,
        @SerializedName("commission_fee_amount") var commissionFeeAmount: Long? = 0,
        @SerializedName("commission_fee_name") val commissionFeeName: String? = "",
        @SerializedName("payment_id") val paymentId: String? = "",
        @SerializedName("payment_no") val paymentNo: String? = "",
        // payment currency
        val currency: String = "",
        // bankcard Auth code
        @SerializedName("auth_code") val authCode: String = "",
        // type of EDC that processes the transaction
        @SerializedName("edc_type") val edcType: String = "",
        // Entry method to read transaction details.
        @SerializedName("entry_method") val entryMethod: String = "",
        // time of the transaction
        @SerializedName("transaction_time") val transactionTime: Long = 0,
        // POS terminal ID
        @SerializedName("terminal_id") val terminalID: String = "",
        val rrn: String? = "",
        // pay channel name
        @SerializedName("pay_sub_channel") val childPaySubChannel: String = "",
        // external pay status
        @SerializedName("external_pay_status") val externalPayStatus: String? = null,
        //points redeemed
        @SerializedName("points_redeemed") val pointsRedeemed: Long = 0
)
