/*
 * Holds a shop's tax flags and tax entries, every field nullable.
 */
package com.fensaren.data.shop.model

data class TaxSettingModel(
    val is_dishes_inclusive_tax: Boolean?,
    val is_tax_discounted: Boolean?,
    val taxes: List<PaymentTaxModel>?
)
