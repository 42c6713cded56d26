/*
 * Named cost amount with optional tax parameters; every property has a default, so it can be built
 * empty.
 */
package com.fensaren.data.checkout.model

data class AdditionalCostsListModel(
    var name: String = "",
    val amount: Long = 0,
    val tax: TaxParamsModel? = null,
)
