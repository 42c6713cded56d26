/*
 * Pulls updated orders by passing the query map to the API unchanged.
 */
package com.fensaren.data.delivery.go_food

/**
 * API 拉单
 */
suspend fun queryUpdateOrderListSuspend(queryMap: Map<String, String>): Any? {
    return GoFoodNetSource.getInstance().goFoodApi.queryUpdateOrderList(queryMap)
}
