/*
 * Runs printReport and converts any thrown exception into a BaseModel, so callers get a value back
 * instead of a throw. The URL, method and body of the request come from RequestTrace after a
 * normal return, or from the raw request of a failed HttpException. These details are attached to
 * each log entry. In the exception path, a 401 may end the session, and the x-tid header and a
 * bounded error body are captured. The throwable is then converted via ApiException and returned
 * at once. A response with a nonzero code is logged and returned as is.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/**
 * 云打印 printReport 接口的统一错误处理包装。
 * 业务 code 非 0 时只记录日志并原样返回；出现异常时记录请求信息，并返回由 ApiException 转换的响应。
 */
suspend fun CloudPrinterRepository.printReportWithErrorHandling(params: Map<String, Any?>): BaseModel<Any> {
    // These live outside the try so the catch block and the nonzero-code log share the same
    // request details.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = cloudPrinterApi.printReport(params)
        // The trace values are read after printReport returns, so they belong to the call just
        // made.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        if (e is HttpException) {
            // For HTTP failures, the raw request embedded in the Retrofit response takes
            // precedence over RequestTrace.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The request body is written into a buffer for logging; any error here becomes null,
            // so handling of the original exception continues.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    // The logged body is limited to 8192 characters; for example, 9000 characters
                    // become the first 8192 plus "...(truncated)".
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)"
                    else text
                }
            } catch (e2: Exception) {
                null
            }
        }

        // This fallback applies when the exception is not HTTP, or when the HttpException had no
        // raw request to take the URL from.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // Only an HttpException supplies headers and an error body; any other throwable
        // contributes a null pair.
        val (httpXid, httpErrorBody) = if (e is HttpException) {
            // On a 401, the session is ended only when the request's Bearer token equals the
            // current non-empty token from TokenCache. A stale token, an absent header (null) or
            // an empty cache leads only to a log entry.
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // 只有携带当前 token 的请求返回 401 时才按会话失效处理
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Both tokens appear in the log only as "***" followed by their last four
                    // characters.
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to ("***" + currentToken.takeLast(4)),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // The xid for the log comes from the x-tid response header when present, otherwise
            // from RequestTrace.current.xid().
            val xid = e.response()?.headers()?.get("x-tid")
            val errorMessage = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The read size is min(8192, contentLength) when the length is known, and 8192
                    // when it is -1. So 500 reads up to 500 bytes, 50000 reads up to 8192, and 0
                    // reads nothing.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (e2: Exception) {
                null
            }
            xid to errorMessage
        } else {
            null to null
        }

        // ApiException decides the error BaseModel that replaces the throwable for the caller.
        val apiError: ApiException = ApiException.from(e)
        val userResponse: BaseModel<Any> = apiError.toResponse()
        // Phase 1 tags exception-path logs, separating them from phase 2 nonzero-code logs.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to userResponse.code,
                "msg" to userResponse.msg,
                "httpMsg" to httpErrorBody,
                "type" to apiError.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (httpXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // RequestTrace is cleared here, after its xid has been used in the log map.
        RequestTrace.clear()
        return userResponse
    }

    // A code of 0 means success; such a response is returned without logging and without clearing
    // the trace.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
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
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.clear()
    }

    return response
}
