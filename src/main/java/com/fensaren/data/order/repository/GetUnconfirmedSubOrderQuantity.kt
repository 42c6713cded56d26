/*
 * Fetches the unconfirmed sub-order quantity through orderApi.getSubOrderQuantity and returns a
 * BaseModel in every outcome but a cancellation, because the catch block turns any other
 * Throwable into a response instead of rethrowing. A reply whose code is not 0 is reported as a
 * phase 2 "apiError" using the request details held in RequestTrace. A thrown error is reported
 * as phase 1, with details taken from the failed HTTP request when it has them.
 * RequestTrace.current.clear() runs only after one of these reports. An HTTP 401 may end the
 * session through SessionManager.onUnauthorized().
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.coroutineScope
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.getUnconfirmedSubOrderQuantity(params: Map<String, @JvmSuppressWildcards Any>): BaseModel<SubOrderQuantityModel> =
    coroutineScope {
        try {
            // RequestTrace is read right after the call so the values describe this request,
            // though they are used only when the code is not 0.
            val result = orderApi.getSubOrderQuantity(params)
            val requestUrl = RequestTrace.current.url()
            val requestMethod = RequestTrace.current.method()
            val requestBody = RequestTrace.current.body()
            // Only code 0 counts as success; any other code is still returned to the caller
            // unchanged, after the report.
            if (result.code != 0) {
                ErrorReporter.report("apiError", mapOf<String, Any?>("phase" to 2, "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data, "xid" to RequestTrace.current.xid(), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
                RequestTrace.current.clear()
            }
            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()

            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            // For an HttpException, the raw OkHttp request can be reached through the response, so
            // its URL, method and body take priority over RequestTrace.
            if (e is HttpException) {
                val request = e.response()?.raw()?.request
                requestUrl = request?.url?.toString()
                requestMethod = request?.method
                requestBody = try {
                    request?.body?.let { body ->
                        val buffer = okio.Buffer()
                        body.writeTo(buffer)
                        // The body text is capped at 8192 characters, so a 10000-character body is
                        // logged as its first 8192 characters plus the truncation marker.
                        buffer.readString(Charsets.UTF_8).let { s -> if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s }
                    }
                } catch (_: Exception) { null }
            }
            // Non-HTTP failures, and HTTP failures with no reachable request, fall back to
            // RequestTrace, which replaces all three values together.
            if (requestUrl == null) {
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            }

            var xTid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // A missing header gives null, which never equals the cached token, so such a
                    // 401 is ignored.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // Only a 401 for the current, non-empty token ends the session
                    if (requestToken != currentToken || currentToken.isEmpty()) {
                        ErrorReporter.report("Exception", mapOf<String, Any?>("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.let { "***" + it.takeLast(4) }, "currentToken" to (if (currentToken.isEmpty()) "" else "***" + currentToken.takeLast(4)), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                    } else {
                        SessionManager.onUnauthorized()
                    }
                }
                // When the response carries an x-tid header, it replaces RequestTrace.xid() as the
                // reported xid.
                xTid = e.response()?.headers()?.get("x-tid")
                httpMsg = try {
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // At most 8192 bytes are read. An unknown length of -1 also reads up to
                        // 8192 bytes.
                        source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                        buffer.readUtf8()
                    }
                } catch (_: Exception) { null }
            }
            // The type of the ApiException is logged, and toResponse builds the BaseModel that is
            // returned in place of the error.
            val apiException = ApiException.from(e)
            val result = apiException.toResponse()

            ErrorReporter.report("apiError", mapOf<String, Any?>(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to result.code, "msg" to result.msg,
                "httpMsg" to httpMsg, "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            RequestTrace.current.clear()
            result
        }
    }
