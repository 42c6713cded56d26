/*
 * Wraps a single group identifier string, empty by default.
 */
package com.fensaren.data.subscription.model

data class ProductPriceGroupInfo(
    var google_group_id: String = "",
)
