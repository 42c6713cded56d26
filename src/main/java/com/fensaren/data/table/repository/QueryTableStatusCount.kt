/*
 * Queries the shop's table-status counts and returns the BaseModel, logging every failure with the
 * request's URL, method and body. A thrown exception becomes an error response through
 * ApiException and is reported as phase 1. A response with a non-zero code is reported as phase 2
 * and still returned. RequestTrace.current is cleared after either report.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 查询桌台各状态数量
 */
internal suspend fun queryTableStatusCount(repository: TableRepository, shopId: String): BaseModel<TableStatusListModel> {
    // These are declared outside the try so that both the success path and the catch block fill
    // them, and the phase 2 report can still read them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = repository.tableApi.queryTableStatusCount(shopId)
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
        // The raw request inside an HTTP error is the one actually sent, so it is preferred over
        // RequestTrace.
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.body?.readRequestBody()
        }
        // This is the fallback for non-HTTP failures, or when the error response has no raw
        // request.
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
                // If both tokens are equal and non-empty, the session is cleared. A request sent
                // without Authorization gives a null requestToken, and an empty current token
                // never passes, so in both cases only the last four characters are logged.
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
            apiXTID = e.response()?.headers()?.get("x-tid")
            errorMsg = e.readErrorBody()
        }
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
    // Code 0 is success. Other codes are logged, but the response is returned unchanged.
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

/**
 * Copies the body into a buffer and decodes it as UTF-8. A 10,000-character body becomes its first
 * 8192 characters plus "...(truncated)". Any exception yields null.
 */
private fun okhttp3.RequestBody.readRequestBody(): String? {
    return try {
        val buffer = okio.Buffer()
        writeTo(buffer)
        val body = buffer.readString(Charsets.UTF_8)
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
                // A declared length of 300 reads up to 300 bytes. An unknown length (-1) falls
                // back to 8192. The source is closed by use.
                source.read(buffer, minOf(limit, body.contentLength().takeIf { it >= 0 } ?: limit))
                buffer.readUtf8()
            }
        }
    } catch (e: Exception) {
        null
    }
}
