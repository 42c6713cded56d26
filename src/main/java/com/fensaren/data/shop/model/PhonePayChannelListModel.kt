/*
 * Gson-mapped payment channel entry; only is_debit_enabled is renamed by annotation, and every
 * other property matches its JSON key by its own name.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

data class PhonePayChannelListModel(
    val is_enum: Boolean = false,
    val is_open: Boolean,
    val name: String,
    val enum: String? = "",
    val method_enum: String? = "",
    val dual_price_type: String?,
    val sub_charge: PayChannelSubChargeModel? = null,
    @SerializedName("is_debit_enabled")
    val isDebitEnabled: Boolean = false,
)
