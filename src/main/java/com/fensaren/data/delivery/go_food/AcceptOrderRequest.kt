package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs AcceptOrderJob under the Dispatchers.IO context and suspends until it returns.
 */
suspend fun acceptOrderRequest(orderId: String): RejectModel? {
    return withContext(Dispatchers.IO) { acceptOrderJob(orderId = orderId) }
}
