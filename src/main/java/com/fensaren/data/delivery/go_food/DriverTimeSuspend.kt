/*
 * Loads driver-time settings and passes the map's parameters to the API unchanged.
 */
package com.fensaren.data.delivery.go_food

/**
 * 加载设置时间 接口
 */
suspend fun driverTimeSuspend(driverTimeMap: Map<String, String>): Any {
    return GoFoodNetSource.getInstance().goFoodApi.driverTime(driverTimeMap)
}
