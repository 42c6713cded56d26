/*
 * Calls queryCloudPrinter and turns every thrown failure other than a cancellation into a
 * BaseModel<CloudPrinterModel> error result instead of letting it propagate. Request details come
 * from RequestTrace.current after a normal return; after a failure they come from the
 * HttpException's raw request, with the trace as fallback. On a 401 the sent token is checked
 * against TokenCache before the session is cleared. The error body is then sampled and a phase-1
 * log precedes the returned error, while a normal return with a nonzero code gets a phase-2 log;
 * each log is followed by clearing the trace.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.CloudPrinterModel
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
 * PrinterApi.queryCloudPrinter 错误处理版本
 */
suspend fun PrinterRepository.queryCloudPrinterWithErrorHandling(
    params: Map<String, Any?>
): BaseModel<CloudPrinterModel> {
    var url: String? = null
    var method: String? = null
    val result: BaseModel<CloudPrinterModel>
    // This holds the traced request body for the phase-2 log; the catch block keeps its own
    // requestBody instead.
    val body: String?
    try {
        result = printerApi.queryCloudPrinter(params)
        val trace = RequestTrace.current
        url = trace.url()
        method = trace.method()
        body = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestBody: String? = null
        if (e is HttpException) {
            // These are cleared first, so a missing raw request leaves url null and triggers the
            // trace fallback below.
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
                        // Text longer than 8192 characters is cut: for a 9000-character body the
                        // log gets the first 8192 characters plus the marker.
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (ex: Exception) { requestBody = null }
            }
        }
        // This reached for any non-HTTP Throwable, and for HTTP errors whose raw request could not
        // be read.
        if (url == null) {
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            requestBody = trace.body()
        }
        if (e is HttpException && e.code() == 401) {
            // A header of "Bearer abc" yields "abc"; a missing header yields null, which never
            // equals the cached token.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // The session is dropped only when the rejected request used the token still in the
            // cache; any other 401 falls to the log below and leaves the session intact.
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
            // The x-tid response header, when present, takes priority over the trace xid in the
            // log.
            tid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8 KB of the error body
            try {
                val raw8KB = 8192L
                httpMsg = e.response()?.errorBody()?.source()?.use { s ->
                    val buf = okio.Buffer()
                    val len = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The read is capped at 8192 bytes; with an unknown length (-1) the full cap
                    // is requested, while a declared length of 120 reads just 120.
                    s.read(buf, if (len >= 0) minOf(raw8KB, len) else raw8KB)
                    buf.readUtf8()
                }
            } catch (ex: Exception) { httpMsg = null }
        }
        // Every failure other than a cancellation becomes a response value here, so
        // queryCloudPrinterWithErrorHandling never rethrows anything else.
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
        // The trace is cleared only after the log, which still reads xid from it when no x-tid
        // header came back.
        RequestTrace.current.clear()
        return errorResponse
    }
    // A normal return with code 0 is passed through without logging, and the trace is not cleared
    // on that path.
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
