/*
 * Sends a return-dish request for one dish on a sub-order and returns the server's BaseModel.
 * Failures are logged with the request's URL, method and body, as phase 1 for a thrown exception
 * and phase 2 for a non-zero code. The request map is built inside the try, so a failure at any
 * point is returned as an error response instead of escaping to the caller. A 401 clears the
 * session only if the rejected request carried the current, non-empty token.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 退菜
 */
internal suspend fun returnDishes(repository: TableRepository,
                                 shopId: String,
                                 subOrderId: String,
                                 dishId: String,
                                 num: Int,
                                 otherReason: String,
                                 reason: String): BaseModel<Any> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        // The keys are the names sent to the server. dishes_items holds a single entry, so one
        // call returns num units of dishId only.
        val map = mapOf(
            "shop_id" to shopId,
            "sub_order_id" to subOrderId,
            "dishes_items" to listOf(mapOf("id" to dishId, "num" to num)),
            "other_reason_vale" to otherReason,
            "reason" to reason
        )
        val result = repository.tableApi.returnDish(map)
        // RequestTrace is read only after returnDish completes, so these values come from the
        // finished call.
        val ri = RequestTrace.current
        requestUrl = ri.url()
        requestMethod = ri.method()
        requestBody = ri.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var apiXTID: String? = null
        var errorMsg: String? = null
        // The URL, method and body are taken from the raw request that the server rejected.
        // readRequestBody may still leave the body null.
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.body?.readRequestBody()
        }
        // Method and body are refilled from RequestTrace only when the URL is still missing, for
        // example after a network error with no HTTP response.
        if (requestUrl == null) {
            val ri = RequestTrace.current
            requestUrl = ri.url()
            requestMethod = ri.method()
            requestBody = ri.body()
        }
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 only counts when it was sent with the token that is current now
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // For example, an Authorization of "Bearer abc" with a current token "abc" clears
                // the session. If the current token is now "xyz", the 401 is only reported, with
                // each token cut to its last four characters.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }
            // The server's x-tid header, when present, replaces RequestTrace's xid in the phase 1
            // report.
            apiXTID = e.response()?.headers()?.get("x-tid")
            errorMsg = e.readErrorBody()
        }
        // Every kind of failure is mapped to one BaseModel, so callers never see the exception.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to errorMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (apiXTID ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.current.clear()
        return response
    }
    // Code 0 is success. Otherwise the full response, including reason and data, is reported, and
    // requestInfo is cleared.
    if (response.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2, "code" to response.code, "msg" to response.msg,
            "reason" to response.reason, "data" to response.data,
            "xid" to RequestTrace.current.xid(),
            "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.current.clear()
    }
    return response
}

private fun okhttp3.RequestBody.readRequestBody(): String? {
    return try {
        val buffer = okio.Buffer()
        writeTo(buffer)
        val body = buffer.readString(Charsets.UTF_8)
        // Anything past 8192 characters is dropped and marked "...(truncated)". Write or decode
        // failures give null.
        if (body.length > 8192) body.substring(0, 8192) + "...(truncated)" else body
    } catch (e: Exception) {
        null
    }
}

private fun HttpException.readErrorBody(): String? {
    return try {
        response()?.errorBody()?.let { body ->
            body.source().use { source ->
                val buffer = okio.Buffer()
                val limit = 8192L
                // This is a single read of at most min(8192, declared length). A negative length
                // means the length is unknown, so 8192 is used.
                source.read(buffer, minOf(limit, body.contentLength().takeIf { it >= 0 } ?: limit))
                buffer.readUtf8()
            }
        }
    } catch (e: Exception) {
        null
    }
}
