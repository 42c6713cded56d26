package com.fensaren.phone_order.main_order.model

/**
 * Declaration order fixes ordinal values; reordering changes them.
 */
enum class FilterConditionType {
    OrderType,          // 类型

    OrderStatus,        // 状态

    OrderSource,        // 来源

    OrderPayMethod,     // 支付

    OrderDeliveryMethod,// 配送
}
