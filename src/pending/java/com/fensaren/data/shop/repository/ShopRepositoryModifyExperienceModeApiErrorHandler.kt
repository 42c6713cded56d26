/*
 * Sends an experience-mode change, identified by action plus params, and converts every outcome
 * into a BaseModel. A non-zero code is passed back to the caller after a phase 2 "apiError" report
 * built from RequestTrace.current. A thrown error is caught and becomes the result of
 * ApiException.from(e).toResponse(), reported at phase 1. For an HTTP error that report also
 * carries the request, the x-tid header and a bounded slice of the error body. A 401 ends the
 * session only when the token it was sent with is still the current one.
 */
package com.fensaren.data.shop.repository

import app.log.ErrorReporter
import app.log.RequestTrace
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.model.BaseModel

suspend fun ShopRepository.modifyExperienceModeApiErrorHandler(action: String, params: Map<String, Any?>): BaseModel<Any> {
    try{
        val resp = experienceModeApi.modifyExperienceMode(action, params)
        val trace = RequestTrace.current
        // A failed business code is reported but not converted; the caller still gets the server's
        // own msg and data.
        if (resp.code != 0) {
            ErrorReporter.report("apiError", mapOf("phase" to 2, "code" to resp.code, "msg" to resp.msg, "reason" to resp.reason, "data" to resp.data, "xid" to trace.xid(), "requestUrl" to (trace.url() ?: ""), "requestMethod" to (trace.method() ?: ""), "requestBody" to (trace.body() ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
            // Clearing happens only on this failure path. A successful response leaves the trace
            // untouched.
            RequestTrace.current.clear()
        }
        return resp
    }catch (e: Throwable) {
        e.printStackTrace()
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        // Non-HTTP throwables such as I/O or parsing errors have no raw request here, so they rely
        // on the trace.
        if (e is retrofit2.HttpException) {
            val rawRequest = e.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            requestBody = try {
                rawRequest?.body?.let { body ->
                    val buf = okio.Buffer(); body.writeTo(buf)
                    // Request bodies are capped at 8192 characters before logging, with a marker
                    // appended when cut.
                    buf.readString(Charsets.UTF_8).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it }
                }
            } catch (ignored: Exception) { null }
        }
        // The URL decides whether trace values are used; a null method or body from the exception
        // is not refilled.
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
                val missRequestToken = requestAuthHeader?.removePrefix("Bearer ")
                val token = TokenCache.currentToken()
                // Only a 401 for the current, non-empty token ends the session; stale ones are logged and ignored.
                if (missRequestToken == token && token.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Both tokens are masked to "***" plus their last four characters before being
                    // logged.
                    ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to missRequestToken?.let { "***" + it.takeLast(4) }, "currentToken" to "***" + token.takeLast(4), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buf = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // One read call may return fewer bytes than requested, so httpMsg can be
                    // shorter than the body.
                    source.read(buf, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buf.readUtf8()
                }
            } catch (ignored: Exception) { null }
        }
        // from() maps the throwable to a typed ApiException whose type name is logged below.
        val apiEx = ApiException.from(e)
        val fallback = apiEx.toResponse()
        // "e.code" holds the HTTP status only for HttpException and is empty otherwise.
        ErrorReporter.report("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to if (e is retrofit2.HttpException) e.code() else "", "code" to fallback.code, "msg" to fallback.msg, "httpMsg" to httpMsg, "type" to apiEx.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xTid ?: RequestTrace.current.xid()), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        RequestTrace.current.clear()
        return fallback
    }
}
