/*
 * Sends a cancel request for a history online order through OrderRepository's orderApi and turns
 * any failure other than coroutine cancellation into a BaseModel instead of throwing. On success,
 * the request URL, method and body come from RequestTrace.current so that a nonzero result code
 * can be reported with them. On failure, they come from the HttpException's raw request, with
 * RequestTrace as a fallback. A 401 logs the user out through SessionManager only when the failed
 * request carried the current token. Each reported failure uploads an apiError entry and then
 * clears RequestTrace.current.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import app.log.RequestTrace
import app.log.ErrorReporter
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.historyOnlineOrderCancelRequest(
    shopId: String,
    orderId: String
): BaseModel<Any> {
    // These are declared outside the try so both the success path and the catch block can fill
    // them; any that stay null are reported as empty strings.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // The catch branch always returns early, so model is bound only when the API call succeeded.
    val model = try {
        orderApi.historyOnlineOrderCancel(
            buildMap {
                put("shop_id", shopId)
                put("order_id", orderId)
            }
        ).also {
            // This is read right after the call returns, while RequestTrace.current still
            // describes this request.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine machinery still sees it, instead of it being
        // reported and returned as an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpException = e as? HttpException

        if (httpException != null) {
            // For HTTP failures, the raw OkHttp request is the one actually sent, so it takes
            // priority over RequestTrace.
            val request = httpException.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    // The body is copied into a memory buffer and decoded as UTF-8; a
                    // 10,000-character body is cut to its first 8,192 characters plus
                    // "...(truncated)".
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        if (it.length > 8_192) {
                            it.substring(0, 8_192) + "...(truncated)"
                        } else it
                    }
                }
            } catch (ignored: Exception) {
                // A failed body copy only drops the body from the report; the original failure is
                // still handled below.
                null
            }
        }

        // Failures without a response, such as I/O errors, leave requestUrl null, so the values
        // recorded for the call are used instead.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        if (httpException != null && httpException.code() == 401) {
            val request = httpException.response()?.raw()?.request
            // Stripping "Bearer " lets the header be compared directly with
            // SessionCache.userToken.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // A 401 only invalidates the session when it answers a request made with the current token
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // The 401 came from a request with a different or missing token, so it is only
                // reported; each token is masked to its first four characters plus "***".
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.take(4)?.plus("***"),
                        "currentToken" to currentToken.take(4) + "***",
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    )
                )
            }
        }

        var xid: String? = null
        var httpMsg: String? = null
        if (httpException != null) {
            // The server's x-tid header, when present, takes priority over RequestTrace's xid in
            // the report.
            xid = httpException.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    Buffer().also {
                        // This is a single read capped at 8,192 bytes: a declared length of 300
                        // asks for up to 300, while an unknown length of -1 falls back to the cap.
                        val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                        source.read(
                            it, if (contentLength >= 0L) min(
                                8192L, contentLength
                            ) else 8192L
                        )
                    }.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }

        // ApiException classifies the throwable, and its type name and resulting code and message
        // go into both the report and the returned model.
        val ae = ApiException.from(e)
        val errorResponse: BaseModel<Any> = ae.toResponse()
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (httpException != null) httpException.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to ae.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // The trace is cleared after reporting so the next request does not inherit this one's
        // URL, body or xid.
        RequestTrace.current.clear()
        return errorResponse
    }

    // Phase 2 covers a response that parsed but carries a nonzero code; the model is reported and
    // still returned unchanged to the caller.
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        RequestTrace.current.clear()
    }
    return model
}
