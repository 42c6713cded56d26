package com.fensaren.data.order.model.confirm

// options 参数列表
data class ExtraParamsModel (
    val id: String,
    val value_ids: List<String>,
    val value_id_quantity: List<ExtraParamsQuantityModel>? = null
)
