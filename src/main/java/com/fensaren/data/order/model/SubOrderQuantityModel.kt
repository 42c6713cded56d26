/*
 * Carries a single total count, which stays null when the source omits it.
 */
package com.fensaren.data.order.model

data class SubOrderQuantityModel(
    val total: Int?
)
