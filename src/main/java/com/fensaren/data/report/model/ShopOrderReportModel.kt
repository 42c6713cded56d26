/*
 * Shop order report: currency, total and unpaid amounts, additional costs, time-bucketed items and
 * per-shop rows.
 */
package com.fensaren.data.report.model

import com.fensaren.data.order.model.detail_v2.AdditionalCost

/**
 * 根据时间周期分配门店下单数量
 */
const val order_report_time_type_day = "day"
/**
 * time_type below is a plain String, so values other than these two constants are not ruled out by
 * the type.
 */
const val order_report_time_type_hour = "hour"
data class ShopOrderReportModel(
    val additional_costs: List<AdditionalCost>?,
    val currency: String?,
    val items: List<ShopOrderReportItemModel>?,
    val shop_reports: List<ShopReportItemModel>?,
    val time_type: String?,
    val total_amount: Long?, // 营业总金额(线上支付金额+线下支付金额)
    val total_order_quantity_exclude_additional_costs: Long?,
    val total_quantity: Int?,
    val un_paid_amount: Long?, // 未支付金额
    val valid_order_quantity_exclude_additional_costs: Long? // 有效数量(总金额>0的订单数量)
)
