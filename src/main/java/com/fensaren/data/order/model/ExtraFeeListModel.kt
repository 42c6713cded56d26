/*
 * Names one extra fee; both name and amount may be null.
 */
package com.fensaren.data.order.model

data class ExtraFeeListModel(
    val name: String?,
    val amount: Long?
)
