/*
 * Holds a Gson-parsed pre-checkout response: sold-out dish items, pre-checkout and checkout record
 * ids, an amount and an abnormal flag.
 */
package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.ErrorDishesItemsModel

/**
 * amount and is_abnormal have no SerializedName, so Gson matches them by their own field names.
 */
data class PreCheckoutModel(
    @SerializedName("error_dishes_items")
    val errorDishesItems: List<ErrorDishesItemsModel>? = listOf(),   //售完菜品列表数组

    @SerializedName("pre_checkout_record_id")
    val preCheckoutRecordId: String = "",

    @SerializedName("checkout_record_id")
    val checkoutRecordId: String = "",

    val amount: Long? = 0L,
    val is_abnormal: Boolean = false
)
