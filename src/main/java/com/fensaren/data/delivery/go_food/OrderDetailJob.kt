/*
 * Fetches one order's details as a raw, unparsed response body.
 */
package com.fensaren.data.delivery.go_food

import okhttp3.ResponseBody

suspend fun orderDetailJob(orderId: String): ResponseBody {
    return GoFoodNetSource.getInstance().goFoodApi.orderDetail(orderId)
}
