/*
 * Fetches one sub-order's detail so that callers check response.code instead of catching
 * exceptions, apart from cancellation, which still propagates. A thrown error becomes a response
 * built by ApiException and is reported as phase 1, with request details taken from the failed
 * HTTP request or from RequestTrace. A returned body with a nonzero code is reported as phase 2
 * and still returned. After each report RequestTrace is cleared. A 401 calls
 * SessionManager.onUnauthorized only when the rejected request's bearer token equals the cached,
 * non-empty session token.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * On success the API's response is returned as is, even with a nonzero code; only a thrown
 * Throwable replaces it with a response built from the error.
 */
suspend fun OrderRepository.fetchSubOrderDetailWithErrorHandler(subOrderId: String, shopId: String): BaseModel<PhoneSubOrderDetailModel> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Assigned only inside the try, so past the catch it always holds the API's own result.
    val response: BaseModel<PhoneSubOrderDetailModel>
    try {
        response = orderApi.getSubOrderDetail(
            subOrderId,
            shopId,
        )
        val currentRequest = RequestTrace.CurrentRequest
        requestUrl = currentRequest.url()
        requestMethod = currentRequest.method()
        requestBody = currentRequest.body()
    } catch (exception: Throwable) {
        // Cancellation must escape unchanged so the calling coroutine can stop.
        if (exception is CancellationException) throw exception
        exception.printStackTrace()
        val httpException: HttpException? = exception as? HttpException
        if (exception is HttpException) {
            val request = exception.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // Reading a request body can fail, so failure here yields null rather than hiding the
            // original exception.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        // Keeps the first 8192 characters and appends a marker, so a
                        // 9000-character body is shortened while an 8192-character one is kept
                        // whole.
                        if (it.length > 8192) "${it.substring(0, 8192)}...(truncated)" else it
                    }
                }
            } catch (e: Exception) {
                null
            }
        }
        // Fallback for errors without an HTTP request attached, such as network failures that
        // produce no response.
        if (requestUrl == null) {
            val currentRequest = RequestTrace.CurrentRequest
            requestUrl = currentRequest.url()
            requestMethod = currentRequest.method()
            requestBody = currentRequest.body()
        }
        var xTid: String? = null
        var httpExceptionMsg: String? = null
        if (httpException != null) {
            // A 401 for a token that no longer matches the session is logged with only the last
            // four characters of each token and never triggers a logout.
            if (httpException.code() == 401) {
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
            // Used as the report's xid when present; otherwise RequestTrace supplies one.
            xTid = httpException.response()?.headers()?.get("x-tid")
            httpExceptionMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // A negative length (unknown) still allows up to 8192 bytes, and a known
                    // length allows no more than itself or 8192, whichever is smaller.
                    val bytesRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The ApiException's type name and converted response supply the type, code and msg fields
        // of the phase 1 report.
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
        // Clearing happens after the report, since the report reads xid from the trace.
        RequestTrace.CurrentRequest.clear()
        return response
    }
    val currentRequest = RequestTrace.CurrentRequest
    // Only nonzero codes are reported; the trace is cleared in that case alone.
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
