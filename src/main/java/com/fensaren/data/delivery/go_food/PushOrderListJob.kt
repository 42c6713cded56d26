/*
 * Posts the order list to the backend. Unlike the maps taken by the other push wrappers, this
 * params map may hold null values.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel

/**
 * 推送订单列表
 */
suspend fun pushOrderListJob(params: Map<String, Any?>): BaseModel<OrderListPushModel>? {
    return GoFoodNetSource.getInstance().goFoodApi.pushOrderList(params)
}
