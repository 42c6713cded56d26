/*
 * Turns the outcome of a Retrofit call into a BaseModel and reports API failures through
 * ErrorReporter. Responses that arrive go through reportApiResult, and thrown exceptions go
 * through apiErrorModel, which builds the returned model from ApiException. Both functions read
 * request details from the shared RequestTrace and clear it after reporting. For an HttpException,
 * apiErrorModel prefers the failed request's own details over the trace. A 401 ends the session
 * only when it carries the token currently in use.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okhttp3.Request
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Returns the model unchanged unless its code is non-zero, in which case it is reported as phase
 * 2; a code of 0 neither reports nor clears the trace.
 */
internal fun <T> reportApiResult(model: BaseModel<T>): BaseModel<T> {
    val trace = RequestTrace
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    try {
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        // If the trace cannot be read, that failure is handled as an error, and its model replaces
        // the one received.
        return apiErrorModel(e)
    }
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // Clearing after reporting keeps these request details from being attached to a later
        // report.
        trace.clear()
    }
    return model
}

internal fun <T> apiErrorModel(e: Throwable): BaseModel<T> {
    e.printStackTrace()
    val httpException = e as? HttpException
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    if (httpException != null) {
        // The request that produced the HTTP error is preferred over the shared trace, which may
        // describe a different call.
        val failedRequest = httpException.response()?.raw()?.request
        requestUrl = failedRequest?.url?.toString()
        requestMethod = failedRequest?.method
        requestBody = failedRequest?.readRequestBody()
    }
    // Failures without an HTTP response, or without a recoverable request, fall back to the trace
    // for their details.
    if (requestUrl == null) {
        val trace = RequestTrace
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }
    if (httpException != null && httpException.code() == 401) {
        // Strips the Bearer prefix so the header can be compared with the raw stored token; a
        // request without the header gives null, which does not match.
        val requestToken = httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        // Only a 401 for the token currently in use invalidates the session.
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken.masked(),
                    "currentToken" to currentToken.masked(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace(),
                ),
            )
        }
    }
    val xid = httpException?.response()?.headers()?.get("x-tid")
    val httpMsg = httpException?.let { ex ->
        try {
            ex.response()?.errorBody()?.source()?.use { bufferedSource ->
                val buffer = Buffer()
                val length = ex.response()?.errorBody()?.contentLength() ?: 0L
                // Reads at most 8192 bytes: a contentLength of 20000 reads 8192, and an unknown
                // length of -1 also reads up to 8192.
                bufferedSource.read(buffer, if (length >= 0) minOf(8192L, length) else 8192L)
                buffer.readUtf8()
            }
        } catch (e: Exception) {
            // An unreadable error body leaves httpMsg null instead of replacing the original
            // error.
            null
        }
    }
    // The returned code and message come from the ApiException mapping, not directly from the HTTP
    // status.
    val apiException = ApiException.from(e)
    val result = apiException.toResponse()
    val cause = e.cause?.javaClass?.simpleName ?: "null"
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpException?.code() ?: ""),
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to cause,
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        ),
        upload = true,
    )
    RequestTrace.clear()
    return result
}

/**
 * Writes the body into a buffer so it can be shown in reports; a 10000-character body is cut to
 * its first 8192 characters plus a truncation marker, and a missing body or a write failure gives
 * null.
 */
private fun Request.readRequestBody(): String? {
    return try {
        body?.let { body ->
            val buffer = Buffer()
            body.writeTo(buffer)
            val rawBody = buffer.readString(Charsets.UTF_8)
            if (rawBody.length <= 8192) rawBody else rawBody.substring(0, 8192) + "...(truncated)"
        }
    } catch (e: Exception) {
        null
    }
}

// Keeps only the last characters of a token so reports can tell tokens apart without exposing them.
private fun String?.masked(): String? =
    this?.let { token -> if (token.length > 8) "***" + token.takeLast(4) else "*".repeat(token.length) }
