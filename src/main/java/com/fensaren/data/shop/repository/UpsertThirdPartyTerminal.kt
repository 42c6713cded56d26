/*
 * Sends a third-party terminal item to the upsert endpoint and returns the untyped response model.
 * Failures thrown by the call go to handleRequestFailure. A nonzero code is logged as a phase-2
 * apiError with the request URL, method and body, and then RequestTrace.current.clear() is called.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.upsertThirdPartyTerminalRequest(model: ThirdPartyTerminalItemModel): BaseModel<Any?> {
    var path: String? = null
    var method: String? = null
    var body: String? = null
    val response = try {
        val result = shopApi.upsertThirdPartyTerminal(model)
        path = RequestTrace.current.url()
        method = RequestTrace.current.method()
        body = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return handleRequestFailure(e, path, method)
    }

    // Only a nonzero code is logged, and the response is returned either way, so a code of 0 never
    // reaches RequestTrace.current.clear() here.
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
