/*
 * Wraps the order-creation call so that every thrown error except cancellation becomes a BaseModel
 * built by ApiException, and is uploaded along with the request that caused it. Data flows in
 * three steps: request details are gathered, the token on a 401 is compared with the cached one,
 * and a phase 1 report with a trimmed error body is sent. A response that arrives with a non-zero
 * code gets a phase 2 report instead. The error paths clear RequestTrace after reporting, and a
 * response with code zero returns without clearing it.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Runs orderCreate and throws only on cancellation. Any other Throwable becomes the response built by ApiException, and
 * a non-zero code in a normal response is reported but still returned.
 */
private suspend inline fun OrderRepository.orderCreateWithErrorHandling(
    params: Map<String, Any?>
): BaseModel<OrderCreateResultModel> {
    // These three fields are shared by both report phases. They stay null until the call returns
    // or until a failed HTTP request supplies them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        // RequestTrace is read only after orderCreate returns, so the phase 2 report uses the
        // details recorded for this call.
        val response = orderApi.orderCreate(params)
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
        response
    } catch (e: Throwable) {
        // CancellationException must propagate. Catching it here would make a cancelled order
        // creation look like an ordinary API error.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        e.printStackTrace()

        if (e is retrofit2.HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The body is written into a buffer and decoded as UTF-8. If writing fails, the result
            // is null and reporting continues. Text longer than 8192 characters is cut to 8192
            // characters and marked as truncated.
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
        // Non-HTTP failures such as IO errors have no response to read from, so the details come
        // from RequestTrace instead.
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
            // The session handler runs only when the header token, with "Bearer " removed, equals
            // a non-empty current token. A 401 for a request sent before a re-login only produces
            // a report that masks each token to its last four characters.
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

        // The server's trace header is preferred over RequestTrace.current.xid() for "xid".
        val responseTraceId = if (e is retrofit2.HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else null

        val errorBodyStr = if (e is retrofit2.HttpException) {
            try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The read is capped at 8192 bytes. A length of 500 reads up to 500 bytes, an
                    // unknown length of -1 reads up to 8192, and 0 reads nothing.
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
        } else null

        // ApiException maps the Throwable to a type and builds the error BaseModel that is
        // returned below.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()

        val originalCause: Throwable? = e.cause
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is retrofit2.HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to errorBodyStr,
                "type" to apiException.type.name,
                "cause" to (originalCause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseTraceId ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        // The trace is cleared before the early return, so the next request does not inherit these
        // details.
        RequestTrace.clear()
        return errorResponse
    }

    // Order creation can succeed at the HTTP level yet return a non-zero code. That result is
    // uploaded as phase 2 and then passed back to the caller unchanged.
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
