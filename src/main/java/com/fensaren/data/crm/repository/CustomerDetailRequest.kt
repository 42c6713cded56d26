/*
 * Fetches one customer's detail through apiService and hands back a BaseModel, turning any thrown
 * error other than cancellation into a response built by ApiException instead of rethrowing. A returned response
 * with a nonzero code is logged as phase 2. A throwable is logged as phase 1, with the URL, method
 * and body taken from the failed HTTP request or, failing that, from RequestTrace.current. On a
 * 401 the Authorization token is compared with TokenCache to decide whether SessionManager.onUnauthorized()
 * runs. Both paths read RequestTrace.current before clearing it, so the clear must stay last.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.customerDetailRequest(userId: String): BaseModel<CustomerModel> {
    // These are set only once the call has returned, so in the catch they are non-null only if the
    // failure came after the trace was read.
    var traceUrl: String? = null
    var traceMethod: String? = null
    return try {
        val resp = crmApi.customerDetail(userId)
        val requestTrace = RequestTrace.current
        traceUrl = requestTrace.url()
        traceMethod = requestTrace.method()
        val traceBody = requestTrace.body()
        // Code 0 counts as success; any other code is logged, but the response is still returned
        // unchanged.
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
            // Cleared only after the log entry above has read its xid, URL, method and body.
            requestTrace.clear()
        }
        resp
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpException = e as? HttpException
        // Prefers the request attached to the HTTP response; any other throwable keeps what the
        // trace gave before the throw, with no body.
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
                        // A 10,000-character body logs its first 8192 characters plus the marker;
                        // any failure while reading leaves the body null.
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (ignored: Exception) {
                    null
                }
            )
        } else Triple(traceUrl, traceMethod, null)

        // With no URL found above, all three values come from RequestTrace.current together, so
        // they stay from one source.
        val (requestUrl, requestMethod, requestBody) = if (tempUrl == null) {
            val requestTrace = RequestTrace.current
            Triple(requestTrace.url(), requestTrace.method(), requestTrace.body())
        } else Triple(tempUrl, tempMethod, tempBody)

        var tid: String? = null
        var httpMsg: String? = null
        if (httpException != null) {
            if (httpException.code() == 401) {
                val raw = httpException.response()?.raw()
                // A missing header gives null, which never equals the cached token, so such a 401
                // is only logged.
                val tokenInHeader = raw?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Only a 401 sent with the current, non-empty token ends the session
                if (tokenInHeader == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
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
            // When the response carries x-tid, it is logged as the xid in place of the trace's
            // own.
            tid = httpException.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when unknown: -1 reads up to 8192 bytes, 300 up to 300,
                    // and 20000 is capped at 8192.
                    val maxBytes = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, maxBytes)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }

        // Callers get the code and msg built by ApiException as an ordinary BaseModel rather than
        // the throwable.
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

        // Runs after the xid fallback in the log entry has read the trace.
        RequestTrace.current.clear()
        resp
    }
}
