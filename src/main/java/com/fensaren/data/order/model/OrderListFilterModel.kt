/*
 * Pairs a filter type and subtype with an Int string resource for one order-list filter option.
 */
package com.fensaren.data.order.model

data class OrderListFilterModel(
    val filterType : FilterType,
    val filterSubType : FilterSubType,
    val stringRes: Int,
)
