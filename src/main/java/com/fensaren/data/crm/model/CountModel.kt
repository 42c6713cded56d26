package com.fensaren.data.crm.model

/** A number of coupons or visits. */
data class CountModel(
    val count: Int? = null,
)
