/*
 * Fetches a shop's settings and returns the response model as it is. A failure thrown by the call
 * goes to handleRequestFailure. A response with a nonzero code is logged as a phase-2 apiError
 * along with the traced request, and then RequestTrace.current.clear() is called.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.requestShopSetting(shopId: String): BaseModel<ShopSettingModel> {
    var path: String? = null
    var method: String? = null
    var body: String? = null
    // path, method and body are read only after the call returns, so a throw leaves them null and
    // handleRequestFailure has to look them up itself.
    val response = try {
        val result = shopApi.getShopSetting(shopId)
        path = RequestTrace.current.url()
        method = RequestTrace.current.method()
        body = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return handleRequestFailure(e, path, method)
    }

    if (response.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (path ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        RequestTrace.current.clear()
    }

    return response
}
