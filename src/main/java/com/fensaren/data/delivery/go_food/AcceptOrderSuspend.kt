/*
 * Calls the accept-order API for one order ID and returns its untyped response.
 */
package com.fensaren.data.delivery.go_food

/**
 * 确认订单接口
 */
suspend fun acceptOrderSuspend(orderId: String): Any? {
    return GoFoodNetSource.getInstance().goFoodApi.acceptOrder(orderId)
}
