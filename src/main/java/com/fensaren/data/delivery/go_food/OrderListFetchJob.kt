/*
 * Fetches the raw order list from a caller-supplied path.
 */
package com.fensaren.data.delivery.go_food

import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody

/**
 * 订单列表
 */
suspend fun orderListFetchJob(pathRef: Ref.ObjectRef<*>): ResponseBody? {
    // The element is read when the call runs and appended after the host's trailing slash.
    return GoFoodNetSource.getInstance().goFoodApi.orderList("https://api.gojekapi.com/" + pathRef.element)
}
