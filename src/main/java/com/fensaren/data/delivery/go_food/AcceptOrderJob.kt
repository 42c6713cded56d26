/*
 * Accepts one platform order by its id through the shared API instance.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectModel

/**
 * 接受订单
 */
suspend fun acceptOrderJob(orderId: String): RejectModel? {
    return GoFoodNetSource.getInstance().goFoodApi.acceptOrder(orderId = orderId)
}
