/*
 * Calls the sub-order detail endpoint and turns every failure except coroutine cancellation into a
 * BaseModel error value, so callers branch on code rather than catching exceptions. The request
 * URL, method and body are captured on both paths so that each error report can say which request
 * failed. Thrown errors are reported as phase 1, with the HTTP status, a trimmed error body and a
 * trace id. Responses that arrive with a non-zero code are reported as phase 2 and still returned.
 * RequestTrace is cleared after either report, and it is not cleared on a response whose code is
 * zero.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace

private suspend inline fun OrderRepository.getNewSubOrderDetailWithErrorHandling(
    orderId: String,
    shopId: String
): BaseModel<SubOrderModel> {
    // These start null and are filled either from RequestTrace after a successful call or from the
    // failed HTTP request, so both report phases can include them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        val response = orderApi.getNewSubOrderDetail(orderId, shopId)
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
        response
    } catch (e: Throwable) {
        // Cancellation is rethrown before any logging, so a cancelled coroutine stops instead of
        // receiving an error model.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        e.printStackTrace()

        if (e is retrofit2.HttpException) {
            // The request is read from the raw OkHttp response, so it is the request that was
            // actually sent.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // Any Exception while writing the body gives null instead of ending error handling. A
            // 10000-character body keeps its first 8192 characters plus the truncation marker.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    buffer.readString(java.nio.charset.Charset.forName("UTF-8")).let { s ->
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                }
            } catch (_: Exception) { null }
        }
        // This covers non-HTTP failures and HTTP errors without a request URL, both of which fall
        // back to RequestTrace.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // A 401 only counts when it was sent with the token that is still current.
        if (e is retrofit2.HttpException && e.code() == 401) {
            val requestToken = e.response()?.raw()?.request
                ?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // With the header "Bearer abc" and a current token "abc", the session is ended. If the
            // user has since logged in with "xyz", or the token is empty, only the last four
            // characters of each token are reported.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        // The response's "x-tid" header wins over RequestTrace.current.xid() when set.
        val responseTraceId = if (e is retrofit2.HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else null

        val httpBodyStr = if (e is retrofit2.HttpException) {
            try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()

                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L

                    // Reads at most 8192 bytes. An unknown length (-1) asks for 8192 bytes, a
                    // length of 100 asks for 100, and a length of 0 reads nothing.
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
        } else null

        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()

        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is retrofit2.HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpBodyStr,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseTraceId ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        RequestTrace.clear()
        // Returns from the whole function, so the phase 2 check below only sees responses that
        // actually arrived.
        return errorResponse
    }

    // A response that arrived can still carry a non-zero business code. It is reported, and then
    // the same result is returned unchanged.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.clear()
    }

    return result
}
