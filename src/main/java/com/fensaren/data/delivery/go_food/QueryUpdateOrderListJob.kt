/*
 * Asks the backend for order updates, and the reply reuses OrderListPushModel, the model returned
 * by the list push.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel

/**
 * 获取订单更新
 */
suspend fun queryUpdateOrderListJob(params: Map<String, Any>): BaseModel<OrderListPushModel>? {
    return GoFoodNetSource.getInstance().goFoodApi.queryUpdateOrderList(params)
}
