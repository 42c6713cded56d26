/*
 * Rejects an order: orderId fills the URL path and the reject model is serialized as the PUT body.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel

/**
 * 拒绝订单
 */
suspend fun rejectOrderJob(orderId: String, params: RejectRequestModel): RejectModel? {
    return GoFoodNetSource.getInstance().goFoodApi.rejectOrder(orderId, params)
}
