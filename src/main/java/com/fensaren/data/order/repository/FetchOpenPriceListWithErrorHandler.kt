/*
 * Wraps one order API call so that errors reach the caller as a response object rather than an
 * exception, apart from cancellation. On success the request URL, method and body are read from
 * RequestTrace.CurrentRequest and used only if the body carries a nonzero code. On a thrown error
 * they come from the failed HTTP request when there is one, or from RequestTrace otherwise. They
 * are reported together with the error, and the trace is cleared after each report.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Calls getOpenPriceList and never rethrows except on cancellation: any other Throwable becomes a
 * response built by ApiException, and a body with a nonzero code is still returned after it is
 * reported.
 */
suspend fun OrderRepository.fetchOpenPriceListWithErrorHandler(orderId: String, shopId: String): BaseModel<BaseListModel<OpenPriceListModel>> {
    // Each field stays null until a branch fills it, and every report substitutes an empty string
    // for a null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Declared outside the try as a val so the success path below can read it; the catch block
    // returns its own response and never reaches that path.
    val response: BaseModel<BaseListModel<OpenPriceListModel>>
    try {
        response = orderApi.getOpenPriceList(
            orderId,
            shopId,
        )
        val currentRequest = RequestTrace.CurrentRequest
        requestUrl = currentRequest.url()
        requestMethod = currentRequest.method()
        requestBody = currentRequest.body()
    } catch (exception: Throwable) {
        // Rethrown so the coroutine's cancellation propagates instead of being turned into an
        // ordinary error response.
        if (exception is CancellationException) throw exception
        exception.printStackTrace()
        val httpException: HttpException? = exception as? HttpException
        if (exception is HttpException) {
            // An HTTP error carries the raw request that failed, giving the exact URL, method and
            // body sent.
            val request = exception.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // If copying the body throws, the body becomes null so the original error is still
            // reported.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        // Capped at 8192 characters, so a 10000-character body keeps its first
                        // 8192 plus the truncation marker.
                        if (it.length > 8192) "${it.substring(0, 8192)}...(truncated)" else it
                    }
                }
            } catch (e: Exception) {
                null
            }
        }
        // Reached for non-HTTP errors or an HTTP error without a raw request; all three fields are
        // overwritten together.
        if (requestUrl == null) {
            val currentRequest = RequestTrace.CurrentRequest
            requestUrl = currentRequest.url()
            requestMethod = currentRequest.method()
            requestBody = currentRequest.body()
        }
        var xTid: String? = null
        var httpExceptionMsg: String? = null
        if (httpException != null) {
            // Ends the session only when the rejected request carried the current non-empty token,
            // so a 401 from an older or tokenless request cannot end a newer session; such a 401
            // is just reported.
            if (httpException.code() == 401) {
                // A missing Authorization header gives null, which never equals the cached String
                // token, so that case goes to the report branch.
                val requestToken = httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // only the token tails are reported, never the full tokens
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***${it.takeLast(4)}" },
                            "currentToken" to "***${currentToken.takeLast(4)}",
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ),
                    )
                }
            }
            // x-tid from the response headers takes precedence over RequestTrace's xid in the
            // report below.
            xTid = httpException.response()?.headers()?.get("x-tid")
            httpExceptionMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // OkHttp reports an unknown length as -1, so the read is capped at 8192 bytes:
                    // a 20000-byte body yields at most 8192, a 300-byte body at most 300, and an
                    // unknown length at most 8192.
                    val bytesRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        val apiException = ApiException.from(exception)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to exception.javaClass.simpleName,
                "e.code" to (httpException?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpExceptionMsg,
                "type" to apiException.type.name,
                "cause" to (exception.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // Cleared only after the report above has read xid from it.
        RequestTrace.CurrentRequest.clear()
        return response
    }
    val currentRequest = RequestTrace.CurrentRequest
    // A nonzero code arrives without an exception, so it is reported as phase 2 and the body is
    // still returned unchanged; a zero code skips reporting and leaves the trace as it is.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to currentRequest.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        currentRequest.clear()
    }
    return response
}
