/*
 * Holds one checkout record's tip entry for Gson parsing. Property names match the JSON keys,
 * except transactionId, which reads transaction_id. The tips property nests an
 * UnEnterTipsItemTipsModel.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class UnEnterTipsItemModel(
    val amount : Long?,
    val checkout_record_id : String?,
    val checkout_time : Long?,
    val enter_status : Boolean?,
    val meal_number : String?,
    val table_num : String?,
    val tips : UnEnterTipsItemTipsModel?,
    @SerializedName("transaction_id")
    val transactionId : String?,
    val can_modify:Boolean?,
    val is_settled:Boolean?,
    val third_party_payment_list: List<String>?,
    val bill_no: String?
)
