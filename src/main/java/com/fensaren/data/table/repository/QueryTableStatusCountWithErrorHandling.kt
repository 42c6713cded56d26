/*
 * Wraps the table status count request so callers get a BaseModel back instead of an exception.
 * The API call runs inside a try, and a returned body with a non-zero code, or any thrown error
 * other than cancellation, is reported through ErrorReporter with the request URL, method, body
 * and trace id. After a successful call these details come from the shared
 * RequestTrace.CurrentRequest. For an HttpException they come first from the raw OkHttp request,
 * with the trace as fallback. An HTTP 401 may end the session through SessionManager, and the
 * trace is cleared after either apiError report.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlin.math.min
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never rethrows what the API call throws, except a cancellation. A failure comes back as a
 * BaseModel built from ApiException, and both reported paths clear the shared request trace before
 * returning.
 */
suspend fun TableRepository.queryTableStatusCountWithErrorHandling(shopId: String): BaseModel<TableStatusListModel> {
    // The trace object is read once and used on every path: its URL, method and body after a
    // successful call, its xid as a fallback, and clear() after an apiError report.
    val currentRequest = RequestTrace.CurrentRequest
    // Assigned either by the API call or, after a failure, by ApiException.toResponse(), so it is
    // set before each return that reads it.
    lateinit var res: BaseModel<TableStatusListModel>
    var originalException: Throwable?
    var originalRequestUrl: String? = null
    var originalRequestMethod: String? = null
    var originalRequestBody: String? = null
    try {
        res = tableApi.queryTableStatusCount(shopId)
        // Read only after the call has returned; when the call throws, these stay null until the
        // HttpException request or the trace fallback below fills them.
        originalRequestUrl = currentRequest.url()
        originalRequestMethod = currentRequest.method()
        originalRequestBody = currentRequest.body()
        originalException = null
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still cancels; any other Throwable, including
        // an Error, is kept and turned into a response.
        if (e is CancellationException) throw e
        originalException = e
    }
    if (originalException == null) {
        // A body with a non-zero code is reported as phase 2 and the trace is cleared, but the
        // body itself is returned unchanged; with code 0 nothing is reported and the trace is left
        // as is.
        if (res.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to res.code,
                    "msg" to res.msg,
                    "reason" to res.reason,
                    "data" to res.data,
                    "xid" to currentRequest.xid(),
                    "requestUrl" to (originalRequestUrl ?: ""),
                    "requestMethod" to (originalRequestMethod ?: ""),
                    "requestBody" to (originalRequestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            currentRequest.clear()
        }
        return res
    }

    originalException.printStackTrace()
    if (originalException is HttpException) {
        // For an HttpException the raw OkHttp request attached to the error response is used
        // first, ahead of the trace.
        val requestB = originalException.response()?.raw()?.request
        originalRequestUrl = requestB?.url?.toString()
        originalRequestMethod = requestB?.method
        // The body is written into a buffer; text over 8192 characters is cut, e.g. 10000
        // characters become the first 8192 plus the truncated marker, and a write failure leaves
        // the body null.
        originalRequestBody = requestB?.body?.let { body ->
            try {
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val content = buffer.readString(Charsets.UTF_8)

                if (content.length > 8192) content.take(8192) + "...(truncated)" else content
            } catch (e: Exception) {
                null
            }
        }
    }
    // Non-HTTP failures, or an HttpException with no raw request, fall back to the values held by
    // the trace.
    if (originalRequestUrl == null) {
        originalRequestUrl = currentRequest.url()
        originalRequestMethod = currentRequest.method()
        originalRequestBody = currentRequest.body()
    }
    var xid: String? = null
    var msg: String? = null
    if (originalException is HttpException) {
        // A 401 only invalidates the session when it was sent with the current, non-empty token
        if (originalException.code() == 401) {
            val requestToken =
                originalException.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // Example: a header of Bearer abc123 gives requestToken abc123; onUnauthorized runs
            // only if SessionCache.userToken is also abc123, while a missing header or a token
            // that differs is only reported.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        // only the token tails are reported
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (originalRequestUrl ?: ""),
                        "requestMethod" to (originalRequestMethod ?: ""),
                        "requestBody" to (originalRequestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ),
                )
            }
        }
        // Trace id from the x-tid response header; the final report falls back to the trace's xid
        // when it is absent.
        xid = originalException.response()?.headers()
            ?.get("x-tid")

        msg = try {
            originalException.response()?.errorBody()?.source()?.use { source ->
                val okioBuffer = okio.Buffer()
                val contentLength =
                    originalException.response()?.errorBody()?.contentLength() ?: 0L
                // A length of -1 means unknown, so that case reads up to 8192 bytes; a known
                // length reads min(8192, length), e.g. 300 for a 300-byte body and 8192 for 20000.
                // One read may return fewer bytes, and any exception makes msg null.
                if (contentLength >= 0) {
                    val expectedBytes = min(8192L, contentLength)
                    source.read(okioBuffer, expectedBytes)
                } else {
                    source.read(okioBuffer, 8192)
                }
                okioBuffer.readUtf8()
            }
        } catch (e: Exception) {
            null
        }
    }
    // ApiException.from maps the throwable, and its toResponse result becomes the returned
    // BaseModel, so the reported code and msg match what the caller receives.
    val apiException = ApiException.from(originalException)
    res = apiException.toResponse()
    ErrorReporter.report(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to originalException.javaClass.simpleName,
            "e.code" to (if (originalException is HttpException) originalException.code() else ""),
            "code" to res.code,
            "msg" to res.msg,
            "httpMsg" to msg,
            "type" to apiException.type.name,
            "cause" to (originalException.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: currentRequest.xid()),
            "requestUrl" to (originalRequestUrl ?: ""),
            "requestMethod" to (originalRequestMethod ?: ""),
            "requestBody" to (originalRequestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // Cleared only after the phase 1 report, which still reads the trace's xid as a fallback.
    currentRequest.clear()
    return res
}
