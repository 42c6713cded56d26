/*
 * Wraps the printerTest call so that failures come back as a BaseModel instead of an exception.
 * After a normal return, the request URL, method and body are read from RequestTrace.current. On
 * any Throwable other than a cancellation they are taken from the failed HTTP request where
 * possible: a matching 401 clears the session, the error body is sampled, and a response built by
 * ApiException is logged as phase 1 and returned. A result with a nonzero code is logged as phase
 * 2, and both logging paths clear RequestTrace.current afterwards.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import kotlin.text.Charsets
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * PrinterApi.printerTest 错误处理版本
 */
suspend fun PrinterRepository.printerTestWithErrorHandling(
    params: Map<String, Any?>
): BaseModel<Any?> {
    // These are declared outside the try so the catch block and the phase-2 log can both use them.
    var url: String? = null
    var method: String? = null
    val result: BaseModel<Any?>
    val body: String?
    try {
        result = printerApi.printerTest(params)
        val trace = RequestTrace.current
        url = trace.url()
        method = trace.method()
        body = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestBody: String? = null
        if (e is HttpException) {
            // These are reset so that, when the raw request is missing, the url == null check
            // below falls back to RequestTrace.
            url = null
            method = null
            e.response()?.raw()?.request?.let { req ->
                url = req.url.toString()
                method = req.method
                try {
                    requestBody = req.body?.let { body ->
                        val buffer = okio.Buffer()
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
                        // At most 8192 characters are kept: a 10000-character body becomes its
                        // first 8192 characters followed by the truncation marker.
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (ex: Exception) { requestBody = null }
            }
        }
        // Failures that are not HTTP errors, and HTTP errors without a raw request, still get the
        // URL, method and body from the trace.
        if (url == null) {
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            requestBody = trace.body()
        }
        if (e is HttpException && e.code() == 401) {
            // This is the token actually sent, with the Bearer prefix stripped so it can be
            // compared with the cached token.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Only a 401 for the current, non-empty token clears the session; a 401 from a request
            // sent with an older or missing token is just logged, so it cannot end a newer
            // session.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // Only the last characters of each token are logged
                ErrorReporter.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.takeLast(4), "currentToken" to currentToken.takeLast(4),
                    "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                ))
            }
        }
        var tid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // When the response carries an x-tid header, it replaces the trace xid in the log
            // below.
            tid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8 KB of the error body
            try {
                val raw8KB = 8192L
                httpMsg = e.response()?.errorBody()?.source()?.use { s ->
                    val buf = okio.Buffer()
                    val len = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when unknown, so 8192 bytes are requested; a known
                    // length of 300 reads 300 bytes, and one of 20000 reads 8192. use closes the
                    // source afterwards.
                    s.read(buf, if (len >= 0) minOf(raw8KB, len) else raw8KB)
                    buf.readUtf8()
                }
            } catch (ex: Exception) { httpMsg = null }
        }
        // The exception is converted into an error BaseModel, so callers always get a value rather
        // than a throw, except on cancellation.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code, "msg" to errorResponse.msg, "httpMsg" to httpMsg,
            "type" to apiException.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: RequestTrace.current.xid()),
            "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.current.clear()
        return errorResponse
    }
    // A call that returned normally can still carry a nonzero code; only then is it logged and the
    // trace cleared.
    if (result.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data,
            "xid" to RequestTrace.current.xid(),
            "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.current.clear()
    }
    return result
}
