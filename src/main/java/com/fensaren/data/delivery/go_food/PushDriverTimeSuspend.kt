/*
 * Uploads changed driver-time settings to the API as a string map.
 */
package com.fensaren.data.delivery.go_food

/**
 * 上传修改设置时间
 */
suspend fun pushDriverTimeSuspend(driverTimeMap: Map<String, String>): Any? {
    return GoFoodNetSource.getInstance().goFoodApi.pushDriverTime(driverTimeMap)
}
