/*
 * Holds one fare breakdown as plain data with no logic: dish totals with and without tax, package
 * fee, receivable total, service fee, gratuity, taxes and a type string.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.AdditionalCostsList

/**
 * Long amounts default to zero, while the lists and fee objects default to null.
 */
data class DualPriceFareModel(
    var additional_costs: List<AdditionalCostsList>? = null,
    val dishes_taxes: List<TaxModel>? = null,
    var dishes_total: Long = 0,
    var dishes_total_excl_tax: Long = 0,
    var dishes_total_pre_tax: Long = 0,
    var package_fee: Long = 0,
    var receivable_total: Long = 0,
    var service_fee: ServiceFeeModel? = null,
    var gratuity: ServiceFeeModel? = null,
    val taxes: List<TaxesModel>? = null,
    var type: String = ""
)
