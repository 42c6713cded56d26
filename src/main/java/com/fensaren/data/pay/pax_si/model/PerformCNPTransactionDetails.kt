/*
 * Holds the fields of a card-not-present transaction as a Gson-mapped value: card data, amount and
 * currency, credit terms and payment counts, and double-transaction check options. Each property
 * carries a SerializedName key, so Kotlin names can be renamed freely while the JSON keys stay
 * fixed, and editing a key string changes the JSON format.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers pass only the named arguments they
 * need; for example, PerformCNPTransactionDetails(amount = 100, currencyCode = 1) leaves the rest
 * null. With Gson's default settings, null properties are omitted from the serialized JSON, and
 * keys missing from incoming JSON deserialize to null. As a data class, equals and copy cover all
 * properties.
 */
data class PerformCNPTransactionDetails (

        @SerializedName("CNP_transaction_type"   ) val cnpTransactionType   : CNPTransactionType?   = null,
        @SerializedName("card_number"            ) val cardNumber           : String?            = null,
        @SerializedName("expiration_date_yymm"   ) val expirationDateYymm   : String?            = null,
        @SerializedName("cvv"                    ) val cvv                  : String?            = null,
        @SerializedName("id_num"                 ) val idNum                : String?            = null,
        @SerializedName("trans_POS_id"           ) val transPosId           : String?            = null,
        @SerializedName("pos_id"                 ) val posId                : String?            = null,
        @SerializedName("amount"                 ) val amount               : Int?               = null,
        @SerializedName("currency_code"          ) val currencyCode         : Int?               = null,
        @SerializedName("emv_trans_type"         ) val emvTransType         : EMVTransType?            = null,
        @SerializedName("conversion_rate"        ) val conversionRate       : Double?            = null,
        @SerializedName("credit_terms"           ) val creditTerms          : CreditTerms?       = null,
        @SerializedName("num_payments"           ) val numPayments          : Int?               = null,
        @SerializedName("first_payment"          ) val firstPayment         : Int?               = null,
        @SerializedName("payments_link"          ) val paymentsLink         : PaymentsLink?            = null,
        @SerializedName("is_preapproved"         ) val isPreapproved        : Boolean?           = null,
        @SerializedName("authorization"          ) val authorization        : String?            = null,
        @SerializedName("additional_info"        ) val additionalInfo       : String?            = null,
        @SerializedName("check_double_trans"     ) val checkDoubleTrans     : Boolean?           = null,
        @SerializedName("double_trans_check_period_sec") val doubleTransCheckPeriodSec: Int?          = null,
        @SerializedName("build_trans_record"     ) val buildTransRecord     : Boolean?           = null

)
