/*
 * Defines the order report split by order type, the two trade-type values its items use, and a
 * fixed sample list. createDimensionTypesMock parses the sample JSON with Gson into an
 * OrderDoughnutChartModel. The result has ten items with zero counts and zero amounts, and their
 * ratios add up to 1.0.
 */
package com.fensaren.data.report.model

import com.blankj.utilcode.util.GsonUtils

/**
 * Wraps the item list with totals; every field is nullable, so an absent key leaves null.
 */
data class OrderReportByDimensionTypeModel(
    val currency: String?,
    val items: List<OrderReportByDimensionTypeItemModel>?,
    val total_amount: Long?,
    val total_quantity: Int?,
    val valid_quantity_total: Int?)

/**
 * Matches the type value of the in-store items; one in-store item also uses it as its order_type.
 */
const val order_report_trade_type_in_store = "in-store"

/**
 * Matches the type value of the seven online items in the sample.
 */
const val order_report_trade_type_online = "online"

/**
 * Ratios sum to 1.0: the online items give 0.3+0.22+0.06+0.04+0.025+0.018+0.017 = 0.68, and the
 * in-store items give 0.14+0.1+0.08 = 0.32.
 */
val mock = """[
        {
            "order_type": "grabfood",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.3
        },
        {
            "order_type": "orderpin",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.22
        },
        {
            "order_type": "in-store",
            "type": "in-store",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.14
        },
        {
            "order_type": "take-away",
            "type": "in-store",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.1
        },
        {
            "order_type": "merchant-delivered",
            "type": "in-store",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.08
        },
        {
            "order_type": "getir",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.06
        },
        {
            "order_type": "trendyol",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.04
        },
        {
            "order_type": "shopeefood",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.025
        },
        {
            "order_type": "gofood",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.018
        },
        {
            "order_type": "self_delivery",
            "type": "online",
            "order_quantity": 0,
            "valid_order_quantity": 0,
            "order_amount": 0,
            "ratio": 0.017
        }
    ]"""

/**
 * Parses the constant on each call, so every caller gets its own new list.
 */
fun createDimensionTypesMock() = GsonUtils.fromJson(mock, OrderDoughnutChartModel::class.java)
