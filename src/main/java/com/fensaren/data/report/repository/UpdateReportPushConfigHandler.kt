/*
 * Calls the report push-config update endpoint and, except on cancellation, turns every outcome
 * into a BaseModel, logging each failure with request details. A response with a nonzero code is
 * logged as phase 2 using RequestTrace values. A thrown error is logged as phase 1 and converted
 * into an error response through ApiException. Request URL, method and body come from the HTTP
 * exception's raw request when available, otherwise from RequestTrace, which is reset after each
 * logged failure. A 401 ends the session only when it answers a request that carried the currently
 * cached token.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

// Keeps only the tail of a token so it can be told apart in logs without exposing it
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 8) "*".repeat(it.length) else "***" + it.takeLast(4) }

suspend fun updateReportPushConfigWithErrorHandler(params: Map<String, Any>): BaseModel<Any> {
    // Values read from the request trace after a successful call; reused if a later step throws
    var tracedUrl: String? = null
    var tracedMethod: String? = null
    return try {
        // A response with code 0 passes through unchanged; any other code is still returned to the
        // caller, only after being logged.
        ReportNetSource.getReportApi(null).updateReportPushConfig(params).also { response ->
            tracedUrl = RequestTrace.url()
            tracedMethod = RequestTrace.method()
            val tracedBody = RequestTrace.body()
            if (response.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
                        "xid" to RequestTrace.xid(),
                        "requestUrl" to (tracedUrl ?: ""),
                        "requestMethod" to (tracedMethod ?: ""),
                        "requestBody" to (tracedBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // The trace is cleared only here, after its values went into the log entry; a code
                // 0 response leaves it untouched.
                RequestTrace.current.clear()
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val statusCode: Any
        val requestUrlFromException: String?
        val requestMethodFromException: String?
        val requestBodyFromException: String?
        if (e is HttpException) {
            statusCode = e.code()
            requestUrlFromException = e.response()?.raw()?.request?.url?.toString()
            requestMethodFromException = e.response()?.raw()?.request?.method
            // The body is written into a buffer and decoded as UTF-8; a 10000-character string
            // keeps its first 8192 characters plus the truncation marker. Any failure while
            // writing the body leaves it null.
            requestBodyFromException = e.response()?.raw()?.request?.body?.let { body ->
                try {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let { s ->
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                } catch (_: Exception) { null }
            }
        } else {
            // Non-HTTP errors have no status code, so an empty string is logged; URL and method
            // are the ones captured if the call returned before the throw.
            statusCode = ""
            requestUrlFromException = tracedUrl
            requestMethodFromException = tracedMethod
            requestBodyFromException = null
        }
        // Without a known URL, all request details come from the request trace
        val fromTrace = requestUrlFromException == null
        // For example, an IOException thrown before any response leaves tracedUrl null, so all
        // three values are read from RequestTrace at this point.
        val requestUrl = if (fromTrace) RequestTrace.url() else requestUrlFromException
        val requestMethod = if (fromTrace) RequestTrace.method() else requestMethodFromException
        val requestBody = if (fromTrace) RequestTrace.body() else requestBodyFromException

        val (responseTraceId, httpErrorBody) = if (e is HttpException) {
            // A 401 clears the session only if the request's bearer token equals the non-empty
            // cached token. A request sent with a different token or none is logged with masked
            // tokens and otherwise ignored.
            if (e.code() == 401) {
                val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (reqToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(reqToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }
            // If the server's x-tid header is present, it replaces RequestTrace.xid() in the log
            // entry.
            val traceId = e.response()?.headers()?.get("x-tid")
            val errorBody = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Requests at most 8192 bytes, or fewer when the declared length is smaller: a
                    // 300-byte body asks for 300, while an unknown length of -1 asks for 8192. A
                    // failed read logs no body.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
            traceId to errorBody
        } else null to null
        // The caller receives this converted error response instead of the exception.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to statusCode,
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpErrorBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseTraceId ?: RequestTrace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
        errorResponse
    }
}
