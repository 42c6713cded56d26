/*
 * Sends a refund request through orderApi with the caller's params and returns a BaseModel instead
 * of throwing, except for coroutine cancellation. A reply that arrives is returned as-is, and a
 * non-zero code first causes a phase 2 apiError report built from RequestTrace. A thrown failure
 * takes the catch path instead: request details come from the HttpException's raw request or else
 * from RequestTrace, a 401 may end the session, and a model built from ApiException is reported as
 * phase 1 and returned.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Runs the refund call; failures and non-zero codes are reported and turned into a BaseModel.
suspend fun OrderRepository.orderRefundApiErrorHandler(
    params: Map<String, Any>,
): BaseModel<Any> {
    return try {
        orderApi.orderRefund(params).also {
            val requestTrace = RequestTrace
            val requestUrl = requestTrace.url()
            val requestMethod = requestTrace.method()
            val requestBody = requestTrace.body()
            // Code 0 counts as success and nothing is reported; for any other code the report is
            // uploaded and the reply is still handed back unchanged.
            if (it.code != 0) {
                ErrorReporter.report(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to requestTrace.xid(),
                        "requestUrl" to requestUrl.orEmpty(),
                        "requestMethod" to requestMethod.orEmpty(),
                        "requestBody" to requestBody.orEmpty(),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ), upload = true
                )
                requestTrace.clear()
            }
        }
    } catch (e: Throwable) {
        // Rethrowing lets coroutine cancellation propagate; without it a cancelled caller would
        // receive an error model and carry on.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            val rawRequest = e.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            val bodyBuffer = rawRequest?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    // Caps the logged body at 8192 characters: a 10000-character body keeps its
                    // first 8192 characters followed by "...(truncated)". A failure while
                    // serializing leaves the body null instead of hiding the original error.
                    buffer.readString(Charsets.UTF_8)
                        .let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it }
                } catch (_: Exception) {
                    null
                }
            }
            requestBody = bodyBuffer
        }
        // Non-HTTP failures, or HTTP ones whose raw request gave no URL, take URL, method and body
        // from RequestTrace, replacing any body read above.
        if (requestUrl == null) {
            val requestTrace = RequestTrace
            requestUrl = requestTrace.url()
            requestMethod = requestTrace.method()
            requestBody = requestTrace.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Only a 401 for the current, non-empty token invalidates the session.
                val requestToken =
                    e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val userToken = SessionCache.userToken
                // A missing Authorization header makes requestToken null, which never equals the
                // current token, so that 401 is only logged; an empty current token is also only
                // logged.
                if (requestToken != userToken || userToken.isEmpty()) {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(userToken),
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            // The x-tid response header, when present, is preferred over RequestTrace's xid in the
            // report below.
            xid = e.response()?.headers()?.get("x-tid")
            val httpErrorBody = try {
                val body = e.response()?.errorBody()
                val bodyString = body?.source()?.use { source ->
                    val buffer = Buffer()
                    val length = body.contentLength()
                    // One read of at most 8192 bytes: a content length of 300 asks for 300 bytes,
                    // while an unknown length of -1 asks for 8192. Any read error leaves httpMsg
                    // null.
                    source.read(buffer, minOf(8192, if (length >= 0) length else 8192))
                    buffer.readUtf8()
                }
                bodyString
            } catch (_: Exception) {
                null
            }
            httpMsg = httpErrorBody
        }
        // Callers get the code and msg this ApiException produces, not the HTTP response's own
        // body.
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse()
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) {
                    e.code()
                } else {
                    ""
                }),
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )
        RequestTrace.current.clear()
        baseModel
    }
}

// Keeps only the token's tail so the log can tell tokens apart without exposing them.
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 8) "***" + it.takeLast(4) else "***" }
