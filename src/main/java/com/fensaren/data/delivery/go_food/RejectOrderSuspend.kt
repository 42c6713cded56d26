/*
 * Rejects one order by ID, sends the request model and returns the untyped response.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectRequestModel

/**
 * 拒绝订单接口
 */
suspend fun rejectOrderSuspend(orderId: String, request: RejectRequestModel): Any? {
    return GoFoodNetSource.getInstance().goFoodApi.rejectOrder(orderId, request)
}
