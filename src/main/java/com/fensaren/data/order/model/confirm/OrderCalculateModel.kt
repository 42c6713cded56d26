/*
 * Holds the result of an order price calculation: Long totals and fees, a currency string, lists
 * of additional costs, taxes and failed dishes, and a nested service fee. Every field is nullable,
 * so readers must handle any missing value.
 */
package com.fensaren.data.order.model.confirm

import com.fensaren.data.order.model.OrderCalculateAdditionalCostModel
import com.fensaren.data.order.model.detail_v2.TaxesModel

data class OrderCalculateModel(
    val additional_cost_list: List<OrderCalculateAdditionalCostModel>?,
    val currency: String?,
    val discount_total: Long?,
    val dishes_total: Long?,
    val dishes_total_excl_tax: Long?,
    val failed_dishes_items: List<FailedDishesItems>?,
    val sub_total: Long?,
    val package_fee: Long?,
    val service_fee: OrderCalculateServiceFeeModel?,
    val is_sale_price_inclusive_tax: Boolean?,
    val dishes_taxes: List<DishesTaxesItemModel>?,
    val taxes: List<TaxesModel>?,
)
