/*
 * Uploads an order list as a string map and returns the untyped response.
 */
package com.fensaren.data.delivery.go_food

/**
 * 上传订单列表
 */
suspend fun pushOrderListSuspend(orderListMap: Map<String, String>): Any? {
    return GoFoodNetSource.getInstance().goFoodApi.pushOrderList(orderListMap)
}
