/*
 * Wraps the refunded-dishes statistics call, mapping any thrown error except cancellation to a BaseModel
 * so callers get a list model or an error model, never another raw throw from the API call. A request that returns
 * normally but carries a non-zero code is reported as phase 2 using RequestTrace values read right
 * after the call. On an exception, request details are taken from the HTTP error's raw request and
 * backed up by RequestTrace. A 401 ends the session only if its Authorization token matches
 * TokenCache; the x-tid header and up to 8192 bytes of error body then go into the phase-1 upload.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace

// 仅保留 token 末尾几位，避免完整凭证写入日志
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else "***" + it.takeLast(4) }

/**
 * params is forwarded as-is to api.dishesStatistics.
 */
suspend fun ChangeScheduleNetSource.refundedDishesStatisticsApiErrorHandler(params: Map<String, Any>): BaseModel<BaseListModel<ProductSkuModel>> {
    val trace = RequestTrace
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // model is bound only when dishesStatistics returns; cancellation is rethrown and every other
    // thrown Throwable exits through the catch's return.
    val model = try {
        val result = changeScheduleApi.dishesStatistics(params)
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
            // HTTP failures prefer the raw OkHttp request; when raw() or request() is null, url
            // ends up null.
            url = req?.url?.toString()
            method = req?.method
            if (req != null) {
                // Bodies over 8192 chars are cut and marked "...(truncated)"; a failed write or
                // decode is swallowed and bodyText stays null.
                try { bodyText = req.body?.let { b -> val buf = okio.Buffer(); b.writeTo(buf); buf.readString(java.nio.charset.Charset.forName("UTF-8")).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it } } } catch (_: Exception) {}
            }
        }
        // This covers non-HTTP throwables, such as an I/O failure, and HTTP errors without a raw
        // request.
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
                // removePrefix leaves a header without "Bearer " untouched, and a missing header
                // gives null, which never equals the cached token, so that 401 is only logged.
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
                    // For example, an unknown length of -1 reads at most 8192 bytes, while a known
                    // 500-byte body reads 500.
                    val readLen = if (available in 0..maxLen) available else maxLen
                    val buf = okio.Buffer()
                    source.read(buf, readLen)
                    buf.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }
        val appException = ApiException.from(e)
        val response = appException.toResponse()
        // The xid from the x-tid header wins, and RequestTrace's xid is the fallback.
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
        RequestTrace.clear()
        return response
    }
    // Non-zero codes are reported but not converted, so the caller still gets the server's model
    // with its data.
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
