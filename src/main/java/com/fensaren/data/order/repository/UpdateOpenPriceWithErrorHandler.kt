/*
 * Sends a caller-built params map through OrderApi.updateOpenPrice and turns every outcome except
 * coroutine cancellation into a BaseModel. A reply with a code other than 0 is reported as phase 2
 * and then returned unchanged. A thrown failure gets its request URL, method and body from the
 * HTTP exception's raw request, falling back to RequestTrace.CurrentRequest. A 401 ends the
 * session only for the current token, and the error body is sampled. The throwable is then
 * reported as phase 1 and mapped to a response by ApiException, with the trace cleared after each
 * uploaded report.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.request.OrderApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * updateOpenPrice 的错误处理包装
 */
suspend fun updateOpenPriceWithErrorHandler(
    api: OrderApi,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<Any> {
    var apiDataUrl: String? = null
    var apiDataMethod: String? = null
    var apiDataBody: String? = null

    val trace = RequestTrace.CurrentRequest
    var response: BaseModel<Any>? = null
    var exception: Throwable? = null

    try {
        // params goes to the API unchanged; which keys it holds is left to the caller.
        response = api.updateOpenPrice(params)
        // Record request details BEFORE clearing
        apiDataUrl = trace.url()
        apiDataMethod = trace.method()
        apiDataBody = trace.body()
    } catch (e: Throwable) {
        // Cancellation must escape so the calling coroutine stops; every other throwable is kept
        // for the handling below.
        if (e is CancellationException) throw e
        exception = e
    }

    if (exception == null) {
        // The try ran to completion, so response holds the API result.
        val resp = response!!
        // Code 0 is treated as success and returned without a report or clearing the trace.
        if (resp.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to trace.xid(),
                    "requestUrl" to (apiDataUrl ?: ""),
                    "requestMethod" to (apiDataMethod ?: ""),
                    "requestBody" to (apiDataBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            trace.clear()
        }
        return resp
    }

    val e = exception
    e.printStackTrace()
    // Lets the final report add the HTTP status, or an empty string for other failures.
    var errFromHttpException = e is HttpException

    // Capture request info on error — FIRST before any fallback
    if (e is HttpException) {
        val rawReq = e.response()?.raw()?.request
        apiDataUrl = rawReq?.url?.toString()
        apiDataMethod = rawReq?.method
        // The serialised body is cut at 8192 chars, with "...(truncated)" appended, and becomes
        // null if writing it throws.
        apiDataBody = rawReq?.body?.let { body ->
            try {
                val buf = Buffer()
                body.writeTo(buf)
                val str = buf.readString(Charsets.UTF_8)
                if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
            } catch (ignored: Exception) { null }
        }
    }
    // Fallback
    if (apiDataUrl == null) {
        // Covers failures without an HTTP response, such as exceptions thrown before a reply was
        // received.
        apiDataUrl = trace.url()
        apiDataMethod = trace.method()
        apiDataBody = trace.body()
    }

    // The token sent is compared with SessionCache.userToken after stripping "Bearer ", so a 401
    // for a request that used an older token does not end the current session.
    if (e is HttpException && e.code() == 401) {
        val rawReq401 = e.response()?.raw()?.request
        val requestToken = rawReq401
            ?.header("Authorization")
            ?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            // This report has no upload flag, and both tokens appear only as their first four
            // characters followed by "***".
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.let { if (it.isEmpty()) it else it.take(4) + "***" },
                    "currentToken" to (if (currentToken.isEmpty()) currentToken else currentToken.take(4) + "***"),
                    "requestUrl" to (apiDataUrl ?: ""),
                    "requestMethod" to (apiDataMethod ?: ""),
                    "requestBody" to (apiDataBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }

    var httpXTid: String? = null
    var httpErrorBodyString: String? = null

    if (e is HttpException) {
        val errorResp = e.response()
        // The x-tid header, if any, is preferred over trace.xid() in the report below.
        httpXTid = errorResp?.headers()?.get("x-tid")
        httpErrorBodyString = try {
            errorResp?.errorBody()?.source()?.use { src ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // The read is capped: for a declared length of 20000 it reads up to 8192 bytes,
                // and for an unknown length of -1 also up to 8192.
                src.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (ignored: Exception) {
            // Read errors just leave httpMsg null in the report.
            null
        }
    }

    // Any failure other than a cancellation becomes a response, so callers never see the
    // exception.
    val ex = ApiException.from(e)
    val resp = ex.toResponse()
    // Reported with the exception class, its cause and the mapped code, so the log ties the thrown
    // error to the response the caller gets.
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (errFromHttpException) (e as HttpException).code() else "",
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpErrorBodyString,
            "type" to ex.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (httpXTid ?: trace.xid()),
            "requestUrl" to (apiDataUrl ?: ""),
            "requestMethod" to (apiDataMethod ?: ""),
            "requestBody" to (apiDataBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // Clearing after the report keeps the next request from reusing this one's trace details.
    trace.clear()
    return resp
}
