/*
 * Uploads order details as a string map and returns the untyped response.
 */
package com.fensaren.data.delivery.go_food

/**
 * 上传订单详情
 */
suspend fun pushOrderDetailSuspend(orderDetailMap: Map<String, String>): Any? {
    return GoFoodNetSource.getInstance().goFoodApi.pushOrderDetail(orderDetailMap)
}
