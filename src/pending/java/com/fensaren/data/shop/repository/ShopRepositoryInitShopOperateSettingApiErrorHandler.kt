/*
 * Calls the shop operate-setting API and always hands the caller a BaseModel instead of throwing.
 * A response whose code is not 0 is returned unchanged, but first it is reported as an "apiError"
 * at phase 2, using request details from RequestTrace.current. Any Throwable is caught
 * and turned into a fallback response via ApiException.from, then reported at phase 1. For a
 * retrofit2.HttpException that report is enriched with the raw request, the x-tid header and up to
 * 8192 bytes of the error body. The trace is read before each clear() call, because the reports
 * depend on its contents.
 */
package com.fensaren.data.shop.repository

import app.log.ErrorReporter
import app.log.RequestTrace
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.model.BaseModel
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.initShopOperateSettingApiErrorHandler(params: Map<String, Any?>): BaseModel<Any> {
    try{
        val resp = shopApi.initShopOperateSetting(params)
        val trace = RequestTrace.current
        // Code 0 is the only success case. Other codes still return resp, only adding a report.
        if (resp.code != 0) {
            ErrorReporter.report("apiError", mapOf("phase" to 2, "code" to resp.code, "msg" to resp.msg, "reason" to resp.reason, "data" to resp.data, "xid" to trace.xid(), "requestUrl" to (trace.url() ?: ""), "requestMethod" to (trace.method() ?: ""), "requestBody" to (trace.body() ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
            RequestTrace.current.clear()
        }
        return resp
    }catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        // Only an HttpException carries the raw OkHttp response and its originating request. Every
        // other throwable uses the trace values below.
        if (e is retrofit2.HttpException) {
            val rawRequest = e.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            requestBody = try {
                rawRequest?.body?.let { body ->
                    val buf = okio.Buffer(); body.writeTo(buf)
                    // A body of 10000 characters is logged as its first 8192 characters plus the
                    // "...(truncated)" marker. Shorter bodies pass through whole.
                    buf.readString(Charsets.UTF_8).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it }
                }
            } catch (ignored: Exception) { null }
        }
        // The trace fallback is keyed on the URL alone. When the URL came from the exception,
        // method and body keep whatever the exception gave, even if null.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        var httpMsg: String? = null
        var xTid: String? = null
        if (e is retrofit2.HttpException) {
            if (e.code() == 401) {
                val requestAuthHeader = e.response()?.raw()?.request?.header("Authorization")
                // A missing header gives null, which never equals the non-null current token, so
                // the request goes to the ignore branch.
                val missRequestToken = requestAuthHeader?.removePrefix("Bearer ")
                val token = TokenCache.currentToken()
                // Only a 401 for the current, non-empty token ends the session; stale ones are logged and ignored.
                if (missRequestToken == token && token.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to missRequestToken?.let { "***" + it.takeLast(4) }, "currentToken" to "***" + token.takeLast(4), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buf = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // This is a single read. A known length of 300 asks for up to 300 bytes, an
                    // unknown length (-1) asks for up to 8192, and a length of 0 asks for none.
                    source.read(buf, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buf.readUtf8()
                }
            } catch (ignored: Exception) { null }
        }
        // The fallback's code and msg are what the caller receives in place of the exception.
        val apiEx = ApiException.from(e)
        val fallback = apiEx.toResponse()
        // The server's x-tid header wins over the trace's own xid when both exist.
        ErrorReporter.report("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to if (e is retrofit2.HttpException) e.code() else "", "code" to fallback.code, "msg" to fallback.msg, "httpMsg" to httpMsg, "type" to apiEx.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xTid ?: RequestTrace.current.xid()), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        RequestTrace.current.clear()
        return fallback
    }
}
