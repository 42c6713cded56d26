@file:JvmName("ParentOrderDetailModelKt")

package com.fensaren.data.order.model.detail

/**
 * 服務時間過長
 * */
const val order_refund_reason_service_time_too_long = "service_time_too_long"

/**
 * 不想吃了
 * */
const val order_refund_reason_do_not_wanna_eat = "do_not_wanna_eat"
/**
 * The cancel value "dont_wanna_eat" differs from the refund value "do_not_wanna_eat", so the two
 * cannot be swapped.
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
 * The cancel value differs from the refund value "service_time_too_long".
 */
const val order_cancel_order_reason_service_time_too_long = "serving_too_long"
