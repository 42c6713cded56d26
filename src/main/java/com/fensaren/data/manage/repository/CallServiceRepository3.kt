/*
 * Runs the call-service record-list request and always returns a BaseModel, rethrowing only
 * CancellationException. A failed call has its URL, method and body taken from the HttpException's
 * request or from RequestTrace, then gets a 401 session check. It is reported as phase 1 and
 * converted through ApiException. A completed call with a nonzero code is reported as phase 2 and
 * returned as it came. Each report reads RequestTrace, and RequestTrace.clear is called only after
 * the report.
 */
package com.fensaren.data.manage.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.data.manage.request.CallServiceApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Returns the server result, or the model built by ApiException when the call throws. Every
 * failure is reported and never rethrown; cancellation of the calling coroutine is rethrown.
 */
suspend fun getCallServiceRecordList3(api: CallServiceApi, params: Map<String, Any>)
    : BaseModel<CallServiceListModel> {

    // These start as null and feed every report, which substitutes an empty string for null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Assigned once inside the try. The catch always returns or throws, so result is set past it.
    val result: BaseModel<CallServiceListModel>
    // --- 第一段：网络请求 try-catch ---
    try {
        result = api.getCallServiceRecordList(params)
        // Taken after the call completes, so the values describe the request that just succeeded.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
    } catch (e: Throwable) {
        // Lets coroutine cancellation escape instead of being converted into an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 获取请求信息（优先 HttpException 的 request，其次 RequestTrace）
        if (e is HttpException) {
            // A missing response or request leaves url and method null, which enables the fallback
            // below.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // 获取请求 body（如果有）
            requestBody = try {
                request?.body?.let { reqBody ->
                    val buffer = okio.Buffer()
                    reqBody.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // The cap is 8192 characters; a longer body is cut to that length and tagged
                    // "...(truncated)".
                    if (bodyStr.length <= 8192) {
                        bodyStr
                    } else {
                        bodyStr.take(8192) + "...(truncated)"
                    }
                }
            } catch (e: Exception) {
                null
            }
        }
        // 如果 HttpException 没拿到，回退到 RequestTrace
        if (requestUrl == null) {
            // Fallback for failures that are not HttpException, or where no URL was recovered from
            // the response.
            val current = RequestTrace
            requestUrl = current.url()
            requestMethod = current.method()
            requestBody = current.body()
        }

        // 401 检测
        if (e is HttpException && e.code() == 401) {
            // 从 HttpException 的 request 对象中直接读取（而非从全局 RequestTrace）
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // For example, if the request sent "abc" but the cache now holds "xyz", the 401 is
            // logged rather than ending the session.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // Only the last characters of a token reach the report
                val maskToken = { token: String ->
                    if (token.length > 8) "***" + token.takeLast(4) else "*".repeat(token.length)
                }
                ErrorReporter.report(
                    tag = "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.let(maskToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        // 提取 HttpException 的 x-tid header 和响应 body
        var httpXid: String? = null
        var httpBody: String? = null
        if (e is HttpException) {
            // The response's x-tid header takes precedence over RequestTrace.current.xid() in the report.
            httpXid = e.response()?.headers()?.get("x-tid")
            httpBody = e.response()?.errorBody()?.let { responseBody ->
                try {
                    responseBody.source().use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = responseBody.contentLength()
                        // An unknown length (negative) caps the read at 8192 bytes; a known length
                        // reads at most min(8192, length).
                        val limit = if (contentLength < 0) 8192L else kotlin.math.min(8192L, contentLength)
                        source.read(buffer, limit)
                        buffer.readUtf8()
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }

        // The returned errorModel is what the caller receives in place of a server response.
        val apiError = ApiException.from(e)
        val errorModel = apiError.toResponse()
        val realCause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpBody,
                "type" to apiError.type.name,
                "cause" to realCause,
                "xid" to (httpXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        // The trace is cleared after reporting, since the xid fallback reads it.
        RequestTrace.clear()
        return errorModel
    }
    // A business error still hands the server's model, with its code, message and data, back to
    // the caller.
    if (result.code != 0) {  // 业务错误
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
            ), upload = true
        )
        // On the business-error path the trace is cleared once the report is made; a code-0 result
        // leaves it untouched.
        RequestTrace.clear()
    }
    return result
}
