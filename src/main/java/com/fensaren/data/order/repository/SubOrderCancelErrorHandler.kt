/*
 * Builds a suspend block that calls the sub-order cancel endpoint and turns every outcome into a
 * BaseModel, reporting failures through ErrorReporter. A reply with a non-zero code is reported as
 * phase 2 and returned unchanged. A thrown error other than cancellation is reported as phase 1,
 * with request details, the error body and a trace id, and is replaced by a response built from
 * ApiException. A 401 calls SessionManager.onUnauthorized only when the request's bearer token
 * matches the current non-empty session token. The shared RequestTrace is read after the call and
 * cleared after each report.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

// 日志中只保留 token 的首尾少量字符
private fun maskToken(token: CharSequence): String =
    if (token.length <= 8) "***" else "${token.take(4)}***${token.takeLast(4)}"

/**
 * The trace object is taken once, when the handler is built. The returned block reads url, method,
 * body and xid from it only after the API call has run.
 */
fun OrderRepository.subOrderCancelErrorHandler(subOrderId: String): suspend CoroutineScope.() -> BaseModel<Any> {
    val methodTraceInfo = RequestTrace.CurrentRequest
    return {
        try {
            val data = orderApi.subOrderCancel(mapOf("sub_order_id" to subOrderId))
            val requestUrl = methodTraceInfo.url()
            val requestMethod = methodTraceInfo.method()
            val requestBody = methodTraceInfo.body()
            // A reply that arrives with a non-zero code is a business failure. It is reported as
            // phase 2 but still returned as-is, so callers must check code themselves.
            if (data.code != 0) {
                ErrorReporter.report(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to data.code,
                        "msg" to data.msg,
                        "reason" to data.reason,
                        "data" to data.data,
                        "xid" to methodTraceInfo.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    upload = true
                )
                // Clearing happens only after a report; on code 0 the trace is left untouched.
                methodTraceInfo.clear()
            }
            data
        } catch (e1: Throwable) {
            // Cancellation must propagate so the coroutine really stops. Without this rethrow,
            // catching Throwable would turn it into an error response.
            if (e1 is CancellationException) throw e1
            e1.printStackTrace()

            // 从异常中获取 HTTP 请求信息
            var fromRequestUrl: String? = null
            var fromRequestMethod: String? = null
            var fromRequestBody: String? = null
            if (e1 is HttpException) {
                val rawRequest = e1.response()?.raw()?.request
                fromRequestUrl = rawRequest?.url?.toString()
                fromRequestMethod = rawRequest?.method
                // 尝试读取请求体
                fromRequestBody = try {
                    // writeTo copies the body into a buffer, and text over 8192 chars is cut:
                    // 10000 chars become the first 8192 plus the truncation marker. Any failure
                    // while reading leaves the body null.
                    rawRequest?.body?.let { body ->
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val content = buffer.readString(Charsets.UTF_8)
                        if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
                    }
                } catch (_: Exception) { null }
            }
            // 未获取到请求 URL 时，请求信息全部使用追踪信息兜底
            var finalRequestUrl = fromRequestUrl
            var finalRequestMethod = fromRequestMethod
            var finalRequestBody = fromRequestBody
            // The fallback depends on the URL alone. If the URL is null, method and body are also
            // taken from the trace, even when the exception supplied them.
            if (finalRequestUrl == null) {
                finalRequestUrl = methodTraceInfo.url()
                finalRequestMethod = methodTraceInfo.method()
                finalRequestBody = methodTraceInfo.body()
            }
            // 401 处理：仅请求 token 与当前 userToken 一致且非空时才处理
            if (e1 is HttpException && e1.code() == 401) {
                val rawRequest = e1.response()?.raw()?.request
                val requestToken = rawRequest?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // A missing Authorization header gives null, which never equals the session token,
                // so it is only logged. A differing token or an empty current token is also only
                // logged. Only an exact match with a non-empty token reaches onUnauthorized.
                if (requestToken != currentToken || currentToken.isEmpty()) {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { maskToken(it) },
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (finalRequestUrl ?: ""),
                            "requestMethod" to (finalRequestMethod ?: ""),
                            "requestBody" to (finalRequestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            // 从响应头中提取 x-tid
            val xid = if (e1 is HttpException) {
                // When this is null, the report below falls back to the trace's xid.
                e1.response()?.headers()?.get("x-tid")
            } else null
            // 提取HTTP响应体
            val httpResponseBody = if (e1 is HttpException) {
                try {
                    val rawResponse = e1.response()?.errorBody()
                    rawResponse?.source()?.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = e1.response()?.errorBody()?.contentLength() ?: 0L
                        // This is a single read of at most 8192 bytes. A length of 300 reads up to
                        // 300, while an unknown length of -1 reads up to 8192. use closes the
                        // source afterwards, and any failure yields null.
                        source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                        buffer.readUtf8()
                    }
                } catch (_: Exception) { null }
            } else null
            // 统一转换为 ApiException
            val apiException = ApiException.from(e1)
            // The BaseModel built from ApiException is what the caller receives instead of the
            // exception.
            val response = apiException.toResponse()
            // Phase 1 marks a thrown failure and phase 2 a reply with a bad code. e.code is blank
            // when there is no HTTP status.
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e1.javaClass.simpleName,
                    "e.code" to if (e1 is HttpException) e1.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpResponseBody,
                    "type" to apiException.type.name,
                    "cause" to (e1.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: methodTraceInfo.xid()),
                    "requestUrl" to (finalRequestUrl ?: ""),
                    "requestMethod" to (finalRequestMethod ?: ""),
                    "requestBody" to (finalRequestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true
            )
            methodTraceInfo.clear()
            response
        }
    }
}
