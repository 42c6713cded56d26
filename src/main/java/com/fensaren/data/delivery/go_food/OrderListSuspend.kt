/*
 * Fetches an order list from a relative path appended to a fixed base URL.
 */
package com.fensaren.data.delivery.go_food

/**
 * 动态路径 gofood 接入
 */
suspend fun orderListSuspend(path: String): Any {
    val url: String = "https://api.gojekapi.com/" + path
    return GoFoodNetSource.getInstance().goFoodApi.orderList(url)
}
