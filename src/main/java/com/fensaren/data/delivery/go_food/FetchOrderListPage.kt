/*
 * Runs orderListFetchJob on Dispatchers.IO, passing the page URL Ref object itself rather than its
 * value, and suspends until it returns.
 */
package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

suspend fun fetchOrderListPage(pageUrl: Ref.ObjectRef<String>): ResponseBody? {
    return withContext(Dispatchers.IO) { orderListFetchJob(pathRef = pageUrl) }
}
