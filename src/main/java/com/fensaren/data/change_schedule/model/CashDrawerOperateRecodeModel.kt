package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/** One cash drawer operation of a shift: paid in, paid out or opened, by whom and when. */
data class CashDrawerOperateRecodeModel(
    val id: String = "",
    @SerializedName("operate_type")
    val operateType: String = "",
    val amount: Long = 0,
    val currency: String = "",
    val remark: String = "",
    @SerializedName("operator_name")
    val operatorName: String = "",
    @SerializedName("create_at")
    val createAt: Long = 0,
)
