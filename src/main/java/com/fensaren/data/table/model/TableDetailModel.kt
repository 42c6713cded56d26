/*
 * Models the detail of one table's order. It holds the sub-orders already placed and those not yet
 * placed, the extra charges, discount, payment and refund data, and string codes for refund
 * reasons.
 */
package com.fensaren.data.table.model

import com.fensaren.data.order.model.AdditionalCostModel

//餐桌详情
data class TableDetailModel(
    //附加费用
    val additional_costs: List<AdditionalCostModel?>?,
    val create_at: Long?,
    val currency: String?,//货币种类
    val discount_amount: Long?,//折扣金额
    //已下单小计
    val his_sub_orders: List<SubOrder?>?,
    //未下单小计
    val new_sub_orders: List<SubOrder?>?,
    val order_id: String?,//订单id
    val order_type: String?,//订单分类
    //付款方式
    val payment_method: String?,
    val payment_total_amount: Long?,
    val refund_reason: String?,
    //若为 other 用该字段存储自定义的原因
    val refund_reason_other: String?,
    val shop_id: String?,
    val status: String?,//订单状态
    val table_id: String?,//餐桌id
    val table_num: String?,//餐桌
    val total_price: Long?,//总金额
    val unpaid_additional_costs: List<AdditionalCostModel?>?
)
/**
 * These strings are the possible values of refund_reason in TableDetailModel.
 */
const val table_return_food_sold_out = "sold_out"
const val table_return_food_order_wrong = "order_wrong"
const val table_return_food_do_not_wanna_eat = "do_not_wanna_eat"
const val table_return_food_service_time_too_long = "service_time_too_long"
/**
 * When refund_reason equals this value, the custom reason text is kept in refund_reason_other.
 */
const val table_return_food_other = "other"
