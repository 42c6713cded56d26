/*
 * Holds a dish's price figures as nullable Long amounts, plus optional tax details, and implements
 * Java's Serializable interface.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.order.model.detail_v2.TaxModel
import java.io.Serializable

/**
 * The last four tax fields default to null, so callers may leave them out; serialization needs any
 * non-null TaxModel to be serializable.
 */
data class DishFare(
    val currency: String?,
    val discount_total: Long?,
    val item_sale_price: Long?,
    val origin_sale_price: Long?,
    val sale_price: Long?,
    val sub_total: Long?,
    val weight_sale_price: Long?,
    val item_price_tax: Long? = null,
    val tax: TaxModel? = null,
    val is_inclusive_tax: Boolean? = null,
    val is_tax_free: Boolean? = null,
) : Serializable
