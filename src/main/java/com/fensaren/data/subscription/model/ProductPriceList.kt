/*
 * Joins a fare, a validity period and country applicability; every field has a default, so no
 * arguments are needed.
 */
package com.fensaren.data.subscription.model

data class ProductPriceList(
    var applicable_country: String = "",
    var fare: ProductPriceFare = ProductPriceFare(),
    var id: String = "",
    var is_applicable_global: Boolean = false,
    var validity_period: ProductPriceValidityPeriod = ProductPriceValidityPeriod(),
)
