/*
 * Sends a cancel-all request for the listed sub-orders of one order in one shop and returns a
 * BaseModel instead of throwing, except for coroutine cancellation. A reply that arrives goes back
 * unchanged, after a phase 2 apiError report when its code is non-zero. Anything thrown is caught:
 * request details are gathered from the HttpException or from RequestTrace, a 401 matching the
 * current token calls SessionManager.onUnauthorized, and an ApiException-based model is reported
 * as phase 1 and returned.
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

// Runs the cancel-all call; failures and non-zero codes are reported and turned into a BaseModel.
suspend fun OrderRepository.subOrderCancelAllApiErrorHandler(
    shopId: String,
    orderId: String,
    subOrderList: MutableList<String>,
): BaseModel<Any> {
    return try {
        // The three arguments become one request map keyed shop_id, order_id and sub_order_ids; an
        // empty subOrderList is still sent, as nothing here checks it.
        orderApi.subOrderCancelAll(
            mapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "sub_order_ids" to subOrderList
            )
        ).also {
            val requestTrace = RequestTrace
            val requestUrl = requestTrace.url()
            val requestMethod = requestTrace.method()
            val requestBody = requestTrace.body()
            // Code 0 skips reporting; for any other code the report is uploaded first, and then
            // the reply goes back to the caller as it came.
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
                // Only this non-zero branch calls clear, so a zero-code reply leaves RequestTrace
                // as it was.
                requestTrace.clear()
            }
        }
    } catch (e: Throwable) {
        // Cancellation must propagate, otherwise a cancelled coroutine would get an error model
        // back and continue as if the call had merely failed.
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
                    // Caps the logged request body: a 9000-character body keeps its first 8192
                    // characters plus "...(truncated)". If serializing fails, the body is left
                    // null.
                    buffer.readString(Charsets.UTF_8)
                        .let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it }
                } catch (_: Exception) {
                    null
                }
            }
            requestBody = bodyBuffer
        }
        // Non-HTTP failures, or an HTTP one without a raw request URL, take URL, method and body
        // from RequestTrace instead, overwriting any body read above.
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
                // With no Authorization header, requestToken is null and so differs from the
                // current token; an empty current token also lands here, so neither case ends the
                // session.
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
            // Prefers the x-tid response header; the report falls back to RequestTrace.xid() when
            // it is absent.
            xid = e.response()?.headers()?.get("x-tid")
            val httpErrorBody = try {
                val body = e.response()?.errorBody()
                val bodyString = body?.source()?.use { source ->
                    val buffer = Buffer()
                    val length = body.contentLength()
                    // A single read of at most 8192 bytes: a content length of 500 requests 500
                    // bytes, while an unknown length of -1 requests 8192. Read errors leave
                    // httpMsg null.
                    source.read(buffer, minOf(8192, if (length >= 0) length else 8192))
                    buffer.readUtf8()
                }
                bodyString
            } catch (_: Exception) {
                null
            }
            httpMsg = httpErrorBody
        }
        // The returned code and msg come from this ApiException, not from the HTTP response
        // itself.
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
