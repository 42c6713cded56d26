package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

suspend fun requestDriverTime(
    params: Map<String, Any>?,
): ResponseBody {
    // A null params map is sent as an empty one.
    return withContext(Dispatchers.IO) { driverTimeJob(params = params.orEmpty()) }
}
