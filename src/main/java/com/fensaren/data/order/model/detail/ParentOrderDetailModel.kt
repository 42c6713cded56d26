/*
 * Holds the detail of a parent order, with its sub-orders, costs, discount, payment and table
 * data, and defines the string codes for refund and cancel reasons. Every property is nullable, so
 * readers must handle missing values.
 */
package com.fensaren.data.order.model.detail

import com.fensaren.data.order.model.AdditionalCostModel

/**
 * Amounts mix Int and Long types, and deliver_platform and delivery_platform are separate
 * properties that are both kept.
 */
data class ParentOrderDetailModel(
    val additional_costs: List<AdditionalCostModel>?,  // 費用
    val create_at: Long?,  // 下單時間
    val creator: String?,
    val currency: String?,
    val deliver_platform: String?,
    val delivery_platform: String?,
    val discount_amount: Int?,  // 折扣金額
    val discount_info: DiscountInfo?,  // 折扣資訊
    val dishes_total_amount: Long?,
    val is_table_order: Boolean?,  // 是否為內用單
    val order_id: String?,  // 父單號
    val order_type: String?,  // 單類型
    val payable_total_amount: Int?,  // 總價
    val payment_info: PaymentInfo?,  // 付款資訊
    val payment_method: String?,  // 付款方式
    val payment_summary: PaymentSummary?,  // 付款摘要 (各種總金額)
    val pick_up_code: String?,
    val refund_reason: String?,  // 退款原因
    val refund_reason_other: String?,
    val remarks: Remarks?,  // 備註
    val shop_id: String?,  // 商家 id
    val status: String?,  // 狀態
    val sub_orders: List<SubOrderDetailModel>?,  // 子單資料
    val table_id: String?,
    val table_num: String?,
    val table_status: String?,  // 桌位狀態
    val total_price: Long?,
)

/**
 * 服務時間過長
 * */
const val order_refund_reason_service_time_too_long = "service_time_too_long"

/**
 * 不想吃了
 * */
const val order_refund_reason_do_not_wanna_eat = "do_not_wanna_eat"
/**
 * The cancel code for this reason differs from the refund code of the same meaning, so match
 * against the constant for the matching flow.
 */
const val order_cancel_order_reason_do_not_wanna_eat = "dont_wanna_eat"

/**
 * 下錯單
 * */
const val order_refund_reason_order_wrong = "order_wrong"

/**
 * 其他
 * */
const val order_refund_reason_other = "other"

/**
 * Also differs from the refund code for a long service time.
 */
const val order_cancel_order_reason_service_time_too_long = "serving_too_long"
