package com.fensaren.data.delivery.go_food

import ec.g0_2
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

suspend fun requestOrderDetail(
    id: String,
): ResponseBody {
    // Returns the raw ResponseBody; parsing is left to the caller.
    return withContext(
        g0_2.b(),
        OrderDetailJob(
            id = id,
        )
    )
}
