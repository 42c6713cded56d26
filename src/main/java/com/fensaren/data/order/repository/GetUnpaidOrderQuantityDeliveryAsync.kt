/*
 * Starts an async request for the count of unpaid, merchant-delivered orders of one shop and hands
 * back the Deferred without waiting for it. Inside the coroutine, orderApi.getOrderQuantity is
 * called and the result is always returned as a BaseModel. A non-zero code is logged as a phase 2
 * "apiError" from RequestTrace data, and any Throwable is turned into a response by
 * ApiException.from(e).toResponse() after a phase 1 report. RequestTrace is read after the call
 * and reset after each report, so its values are expected to describe the request just made. A 401
 * logs the user out only when the request carried the token currently in TokenCache.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException

fun OrderRepository.getUnpaidOrderQuantityDeliveryAsync(scope: CoroutineScope, shopId: String): Deferred<BaseModel<SubOrderQuantityModel>> {
        // The filter values are fixed: only the shop id varies between calls.
        val unpaidParams = mapOf(
            "shop_id" to shopId,
            "status" to "UNPAID",
            "type" to "merchant-delivered"
        )
        // The body catches every Throwable but cancellation, so awaiting this Deferred yields an
        // error BaseModel instead of throwing unless the call was cancelled.
        return scope.async {
            try {
                val result = orderApi.getOrderQuantity(unpaidParams)
                // These values feed only the report below. A successful reply with code 0 leaves
                // RequestTrace untouched.
                val requestUrl = RequestTrace.current.url()
                val requestMethod = RequestTrace.current.method()
                val requestBody = RequestTrace.current.body()
                // A non-zero code is a business error. It is reported and then returned as is, so
                // callers must still check result.code.
                if (result.code != 0) {
                    ErrorReporter.report("apiError", mapOf<String, Any?>("phase" to 2, "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data, "xid" to RequestTrace.current.xid(), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
                    RequestTrace.current.clear()
                }
                result
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()

                var requestUrl: String? = null
                var requestMethod: String? = null
                var requestBody: String? = null
                if (e is HttpException) {
                    val request = e.response()?.raw()?.request
                    // The failed request itself is the first source of the URL, method and body.
                    // RequestTrace is used only when no URL can be read here.
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = try {
                        request?.body?.let { body ->
                            val buffer = okio.Buffer()
                            body.writeTo(buffer)
                            // The request body is written into a buffer and cut to 8192
                            // characters. For example, a 9000-character body becomes its first
                            // 8192 characters plus the truncation marker. Any failure while
                            // reading it leaves the body null.
                            buffer.readString(Charsets.UTF_8).let { s -> if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s }
                        }
                    } catch (_: Exception) { null }
                }
                // All three values are replaced together, so a URL from RequestTrace is never
                // mixed with a method from the failed request.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }

                var xTid: String? = null
                var httpMsg: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // The Bearer prefix is stripped so the header can be compared with the raw
                        // token from TokenCache.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenCache.currentToken()
                        // Only a 401 for the current, non-empty token ends the session
                        if (requestToken != currentToken || currentToken.isEmpty()) {
                            // Only the last four characters of each token are logged, and an empty
                            // current token is logged as an empty string.
                            ErrorReporter.report("Exception", mapOf<String, Any?>("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.let { "***" + it.takeLast(4) }, "currentToken" to (if (currentToken.isEmpty()) "" else "***" + currentToken.takeLast(4)), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                        } else {
                            SessionManager.onUnauthorized()
                        }
                    }
                    // The response's x-tid header, when present, is preferred over
                    // RequestTrace.xid() as the reported xid.
                    xTid = e.response()?.headers()?.get("x-tid")
                    httpMsg = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = okio.Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // A known length reads min(8192, length) bytes, while an unknown
                            // length of -1 reads up to 8192. For example, a 300-byte error body is
                            // read in full.
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (_: Exception) { null }
                }
                // ApiException.from maps the Throwable to a typed error. Its toResponse is what
                // the caller finally receives.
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
                // The reset follows the phase 1 report so later requests do not reuse this
                // request's trace data.
                RequestTrace.current.clear()
                result
            }
        }
    }
