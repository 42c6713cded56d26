package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectModel
import ec.g0_2
import kotlinx.coroutines.withContext

/**
 * Runs AcceptOrderJob under the g0_2.b() context and suspends until it returns.
 */
suspend fun acceptOrderRequest(orderId: String): RejectModel {
    return withContext(g0_2.b(), AcceptOrderJob(orderId = orderId))
}
