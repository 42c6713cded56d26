/*
 * Fetches raw booking-track data, which the caller must parse and close.
 */
package com.fensaren.data.delivery.go_food

import okhttp3.ResponseBody

suspend fun driverTimeJob(params: Map<String, Any>): ResponseBody {
    return GoFoodNetSource.getInstance().goFoodApi.driverTime(params)
}
