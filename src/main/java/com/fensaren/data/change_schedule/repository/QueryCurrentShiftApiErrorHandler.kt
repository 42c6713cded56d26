/*
 * Calls the current-shift query and always hands back a BaseModel, turning thrown errors into a
 * response and logging every failure with its request context. On success, the URL, method and
 * body come from RequestTrace; a non-zero code is logged as phase 2 and the model is still
 * returned. On a thrown error, request details come from the raw HTTP request or, failing that,
 * from RequestTrace. A 401 ends the session only when the failing request carried the current
 * token. The x-tid header and error body are then captured, phase 1 is logged, and ApiException's
 * response is returned.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace

// 仅保留 token 末尾几位，避免完整凭证写入日志
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else "***" + it.takeLast(4) }

/**
 * params is passed unchanged to api.queryCurrentShift.
 */
suspend fun ChangeScheduleNetSource.queryCurrentShiftApiErrorHandler(params: Map<String, Any>): BaseModel<ShiftInfoModel> {
    val trace = RequestTrace
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // The try is an expression: only a successful call assigns model, because the catch branch
    // returns from the function.
    val model = try {
        val result = changeScheduleApi.queryCurrentShift(params)
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        result
    } catch (e: Throwable) {
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        e.printStackTrace()
        // 提取 URL + Method + Body（HttpException 时从 response.raw() 提取）
        var bodyText: String? = null
        var method: String? = requestMethod
        var url: String? = requestUrl
        if (e is retrofit2.HttpException) {
            val okResponse = e.response()?.raw()
            val req = okResponse?.request
            // This overwrites url with the raw request's URL, so a missing raw request leaves url
            // null and hands over to the RequestTrace fallback below.
            url = req?.url?.toString()
            method = req?.method
            if (req != null) {
                // The body is written into a Buffer and decoded as UTF-8, so a 10000-char body is
                // logged as its first 8192 chars plus the marker. Any failure leaves bodyText
                // null.
                try { bodyText = req.body?.let { b -> val buf = okio.Buffer(); b.writeTo(buf); buf.readString(java.nio.charset.Charset.forName("UTF-8")).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it } } } catch (_: Exception) {}
            }
        }
        if (url == null) {
            val trace = RequestTrace
            url = trace.url()
            method = trace.method()
            bodyText = trace.body()
        }
        // 从 HTTP 错误响应提取 xid 和错误 body
        var xid: String? = null
        var serverT: String? = null
        if (e is retrofit2.HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Example: a request sent with token A gets a 401 after the cache has moved to
                // token B; since A differs from B, the session is kept and only a masked log is
                // written.
                val shouldClear = requestToken == currentToken && currentToken.isNotEmpty()
                if (shouldClear) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to  "收到旧请求或空请求的401，已忽略", "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken), "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""), "requestBody" to (bodyText ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            serverT = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val maxLen = 8192L
                    val available = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength() of -1 (unknown) lies outside 0..8192, so up to 8192 bytes
                    // are read; a 300-byte body reads 300.
                    val readLen = if (available in 0..maxLen) available else maxLen
                    val buf = okio.Buffer()
                    source.read(buf, readLen)
                    buf.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }
        // The caller receives this mapped model in place of the exception.
        val appException = ApiException.from(e)
        val response = appException.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1, "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
            "code" to response.code,
            "msg" to response.msg, "httpMsg" to (serverT),
            "type" to appException.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.current.xid()), "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""), "requestBody" to (bodyText ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // Clearing only after the log keeps the trace values readable while they are recorded.
        RequestTrace.clear()
        return response
    }
    // A zero code counts as success; any other code is logged with the trace data captured right
    // after the call.
    if (model.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2, "code" to model.code, "msg" to model.msg,
            "reason" to model.reason, "data" to model.data,
            "xid" to trace.xid(), "requestUrl" to ( requestUrl?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        trace.clear()
    }
    return model
}
