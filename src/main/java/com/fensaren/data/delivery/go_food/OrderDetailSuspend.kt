/*
 * Fetches one order's details by ID and returns the API's untyped response.
 */
package com.fensaren.data.delivery.go_food

/**
 * 订单详情接口
 */
suspend fun orderDetailSuspend(orderId: String): Any {
    return GoFoodNetSource.getInstance().goFoodApi.orderDetail(orderId)
}
