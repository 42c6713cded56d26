/*
 * Asks apiService for the count of available coupons matching the given parameters and turns every
 * outcome except cancellation into a BaseModel, rethrowing only cancellation. A response whose code is not
 * 0 is returned as is after a phase 2 log. A thrown error becomes a response via ApiException and
 * is logged as phase 1, with request details drawn from the HTTP exception or from
 * RequestTrace.current. A 401 sent with the token TokenCache still holds triggers
 * SessionManager.onUnauthorized(), while stale or tokenless 401s are only logged. RequestTrace.current is
 * read for every log before it is cleared.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException

suspend fun CRMRepository.availableCouponCountRequest(params: Map<String, Any?>): BaseModel<CountModel?> {
    // These stay null unless the call returned before the failure, which lets the catch tell
    // whether the trace was already read.
    var traceUrl: String? = null
    var traceMethod: String? = null
    return try {
        val resp = crmApi.getAvailableCouponCount(params)
        val requestTrace = RequestTrace.current
        traceUrl = requestTrace.url()
        traceMethod = requestTrace.method()
        val traceBody = requestTrace.body()
        // Only code 0 skips logging; the response goes back to the caller either way.
        if (resp.code != 0) {
            ErrorReporter.logEvent(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to requestTrace.xid(),
                    "requestUrl" to (traceUrl ?: ""),
                    "requestMethod" to (traceMethod ?: ""),
                    "requestBody" to (traceBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // Clearing follows the log entry so its fields are read from this request's trace.
            requestTrace.clear()
        }
        resp
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpException = e as? HttpException
        // HTTP failures take URL, method and body from the raw request that got the error
        // response; other throwables reuse the earlier trace values and log no body.
        val (tempUrl, tempMethod, tempBody) = if (httpException != null) {
            val request = httpException.response()?.raw()?.request
            Triple(
                request?.url?.toString(),
                request?.method,
                try {
                    // Request body for the log, cut to 8192 characters
                    request?.body?.let { body ->
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
                        // For example, a 9000-character body is logged as its first 8192
                        // characters followed by the marker, while a body that fails to read is
                        // logged as null.
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (ignored: Exception) {
                    null
                }
            )
        } else Triple(traceUrl, traceMethod, null)

        // A null URL switches all three fields to RequestTrace.current at once rather than mixing
        // sources.
        val (requestUrl, requestMethod, requestBody) = if (tempUrl == null) {
            val requestTrace = RequestTrace.current
            Triple(requestTrace.url(), requestTrace.method(), requestTrace.body())
        } else Triple(tempUrl, tempMethod, tempBody)

        var tid: String? = null
        var httpMsg: String? = null
        if (httpException != null) {
            if (httpException.code() == 401) {
                val raw = httpException.response()?.raw()
                // With no Authorization header the value is null and cannot match the cached
                // token, so the 401 is only logged.
                val tokenInHeader = raw?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Only a 401 sent with the current, non-empty token ends the session
                if (tokenInHeader == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Only the last six characters of either token are written to the log.
                    ErrorReporter.logEvent(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to tokenInHeader?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // An x-tid header, when present, replaces the trace's xid in the log.
            tid = httpException.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length of -1 allows up to 8192 bytes; a 500-byte body reads at
                    // most 500 and a 50000-byte body at most 8192.
                    val maxBytes = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, maxBytes)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }

        // The response handed back carries the code and msg that ApiException derives from the
        // throwable.
        val ex = ApiException.from(e)
        val resp = ex.toResponse()
        ErrorReporter.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpException?.code() ?: ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpMsg,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        // Cleared only after the log above has taken its xid fallback from the trace.
        RequestTrace.current.clear()
        resp
    }
}
