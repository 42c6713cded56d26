/*
 * Describes one sub-order, a batch of dishes with its own type, status and total price inside a
 * table order.
 */
package com.fensaren.data.table.model

import com.fensaren.data.order.model.detail.DishesItem

/**
 * Every field and every dish entry is nullable, so readers must handle null values.
 */
data class SubOrder(
    val create_at: Long?,//小计时间
    val creator: String?,
    val currency: String?,
    val dishes_items: List<DishesItem?>?,//小计餐点
    val id: String?,//小计id
    val order_type: String?,//小计类型
    val remark: String?,
    val source: String?,
    val status: String?,//小计状态
    val total_price: Int?//小计金额
)
