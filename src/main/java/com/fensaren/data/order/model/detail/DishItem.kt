/*
 * Holds one ordered dish's details (options, fare, spec, weight, tax flags) as a Java-serializable
 * value.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail_v2.CategoryList
import java.io.Serializable

/**
 * Every property is nullable. Only is_weight_dishes and weight_unit can be reassigned after
 * construction, and the tax flags default to null so callers may omit them. Serialization also
 * needs the nested values to be Serializable.
 */
data class DishItem(
    val category_list: List<CategoryList>?,
    val extra_needing_list: List<ExtraValues>?,
    val extra_option_list: List<ExtraValues>?,
    val fare: DishFare?,
    val id: String?,
    val imgs: List<String>?,
    val is_open_price: Boolean?,
    val quantity: Int?,
    val sku_id: String?,
    val sku_name: String?,
    val spec: Spec?,
    val spec_type: String?,
    val spu_id: String?,
    val spu_name: String?,
    val status: String?,
    val remark: String?,
    val special_discount: AdditionalCostsList?,
    var is_weight_dishes: Boolean?,
    var weight_unit: String?,
    val weight: Double?,
    val is_inclusive_tax: Boolean? = null,
    val is_tax_free: Boolean? = null
)  : Serializable
