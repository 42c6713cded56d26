/*
 * Calls the shift-end endpoint and returns its BaseModel, reporting details of any failure. After
 * a successful call, the URL, method and body are read from RequestTrace. After a failed call,
 * they come from the HttpException's raw request, with RequestTrace as the fallback. A 401 calls
 * session handling only when the token it carried is still the stored one. Caught errors become a
 * phase-1 report plus a response built by ApiException, non-zero codes a phase-2 report, and
 * RequestTrace is cleared after either report.
 */
package com.fensaren.data.change_schedule.repository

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

/**
 * Never throws for a failed call: any Throwable other than a coroutine cancellation, which is
 * rethrown, becomes a BaseModel from ApiException, and a
 * returned non-zero code is reported as well.
 */
suspend fun ChangeScheduleNetSource.shiftEndApiErrorHandler(params: Map<String, Any?>): BaseModel<Any> {
    // Declared outside the try so that both the catch block and the later phase-2 report can use
    // whatever was captured.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = this.changeScheduleApi.shiftEnd(params)
        // Read right after the call returns, while RequestTrace still holds this request's data.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            // For an HTTP error status, the request that was actually sent is available through
            // the raw OkHttp response.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The body is written into a buffer to get its text; if writing fails, the result is
            // null and the error path carries on.
            requestBody = request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val body = buffer.readString(Charsets.UTF_8)
                    // Caps by characters, not bytes: a 10,000-character body becomes its first
                    // 8,192 characters plus the marker.
                    if (body.length > 8192) body.substring(0, 8192) + "...(truncated)" else body
                } catch (e: Exception) { null }
            }
        }
        // Non-HTTP failures, and an HttpException without a raw request, fall back to what
        // RequestTrace recorded.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // Compares the bearer token sent with the one stored now: if the request carried "abc"
            // but the session now holds "xyz", the 401 came from an older request and is only
            // reported.
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val nowToken = SessionCache.userToken
                // 当前请求中的口令等于现在存储的口令，且现在存储的口令不为空
                if (requestToken == nowToken && nowToken.isNotEmpty()) SessionManager.onUnauthorized()
                else ErrorReporter.report("Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to nowToken.takeLast(4),
                        "requestUrl" to requestUrl.orEmpty(),
                        "requestMethod" to requestMethod.orEmpty(),
                        "requestBody" to requestBody.orEmpty(),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ),
                )
            }
            // The server's trace id; when it is absent, the report uses RequestTrace's xid
            // instead.
            xid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use {
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most this many bytes: a content length of 100 reads up to 100,
                    // 20,000 reads up to 8192, and an unknown length of -1 also uses 8192.
                    it.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) { null }
        }

        // Callers get a BaseModel derived from the throwable instead of an exception.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report("apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to when (e) { is HttpException -> e.code(); else -> "" },
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),

                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // Reset only after the report has taken the xid from it.
        RequestTrace.current.clear()
        return response
    }
    // A response that arrived but carries a non-zero code is reported with its reason and data,
    // since the call itself did not throw.
    if (response.code != 0) {
        ErrorReporter.report("apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,

                "xid" to RequestTrace.current.xid(),

                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),

                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    return response
}
