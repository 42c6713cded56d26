package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

suspend fun requestDriverTime(
    params: Map<String, Any>?,
): ResponseBody {
    // Params may be null and are handed to DriverTimeJob as they are.
    return withContext(
        Dispatchers.IO,
        DriverTimeJob(
            params = params,
        )
    )
}
