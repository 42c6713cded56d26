/*
 * Runs rejectOrderJob on Dispatchers.IO with the order id and RejectRequestModel params,
 * suspending until it returns a RejectModel or null.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun rejectOrderRequest(orderId: String, params: RejectRequestModel): RejectModel? {
    return withContext(Dispatchers.IO) { rejectOrderJob(orderId = orderId, params = params) }
}
