/*
 * Runs orderDetailJob for the given id on Dispatchers.IO and returns its non-null ResponseBody.
 */
package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

suspend fun requestOrderDetail(
    id: String,
): ResponseBody {
    return withContext(Dispatchers.IO) { orderDetailJob(orderId = id) }
}
