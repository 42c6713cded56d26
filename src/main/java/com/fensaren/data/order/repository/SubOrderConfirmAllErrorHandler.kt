/*
 * Builds a suspend block that confirms several sub-orders of one order in a single
 * subOrderConfirmAll call, sending the shop id, order id and sub-order id list, and reports
 * failures through ErrorReporter. A code-0 reply passes through untouched, while a non-zero code
 * is logged as phase 2 and still returned. A thrown error is logged as phase 1 with request,
 * error-body and trace details, and a matching 401 may end the session through
 * SessionManager.onUnauthorized. The RequestTrace captured at build time is cleared after either
 * report.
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
 * Same flow as the cancel handler. Every Throwable from the call except cancellation ends as a BaseModel, so callers
 * receive a response rather than an exception.
 */
fun OrderRepository.subOrderConfirmAllErrorHandler(shopId:String,orderId:String,subOrderList: List<String>): suspend CoroutineScope.() -> BaseModel<Any> {
    // Captured when the handler is created, not when the block runs. The block reads it only after
    // the API call returns or throws.
    val methodTraceInfo = RequestTrace.CurrentRequest
    return {
        try {
            // The list is sent as one map value under sub_order_ids, so the whole batch succeeds
            // or fails as one reply.
            val data = orderApi.subOrderConfirmAll(mapOf("shop_id" to shopId,"order_id" to orderId,"sub_order_ids" to subOrderList))
            val requestUrl = methodTraceInfo.url()
            val requestMethod = methodTraceInfo.method()
            val requestBody = methodTraceInfo.body()
            // A non-zero code is logged here but not converted, so the caller decides how to treat
            // the batch failure.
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
                // The trace is cleared only on this error path; a successful reply leaves it in
                // place.
                methodTraceInfo.clear()
            }
            data
        } catch (e1: Throwable) {
            // Cancellation is rethrown before any logging so that structured cancellation still
            // works; every other Throwable becomes a response.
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
                    // The request body is re-serialized into a fresh buffer. Over 8192 chars it is
                    // cut to 8192 plus the truncation marker, and a serialization failure gives
                    // null.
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
            // A null URL switches all three fields to the trace values together, so a method taken
            // from the exception is dropped in that case.
            if (finalRequestUrl == null) {
                finalRequestUrl = methodTraceInfo.url()
                finalRequestMethod = methodTraceInfo.method()
                finalRequestBody = methodTraceInfo.body()
            }
            // 401 处理：仅请求 token 与当前 userToken 一致且非空时才处理
            if (e1 is HttpException && e1.code() == 401) {
                val rawRequest = e1.response()?.raw()?.request
                // removePrefix leaves a header without "Bearer " unchanged, so that raw value is
                // what gets compared.
                val requestToken = rawRequest?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // The session ends only when the sent token equals a non-empty current token. A
                // null header, a different token or an empty current token only produces a masked
                // log entry.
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
                // The server's x-tid header is preferred; the trace xid is used when it is absent.
                e1.response()?.headers()?.get("x-tid")
            } else null
            // 提取HTTP响应体
            val httpResponseBody = if (e1 is HttpException) {
                try {
                    val rawResponse = e1.response()?.errorBody()
                    rawResponse?.source()?.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = e1.response()?.errorBody()?.contentLength() ?: 0L
                        // contentLength is -1 when unknown, which reads up to 8192 bytes, while a
                        // known 120 reads up to 120. One read call is made and the source is then
                        // closed.
                        source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                        buffer.readUtf8()
                    }
                } catch (_: Exception) { null }
            } else null
            // 统一转换为 ApiException
            val apiException = ApiException.from(e1)
            val response = apiException.toResponse()
            // httpMsg may be null when there was no HTTP error body or reading it failed.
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
            // The trace is cleared after the report, and the converted response is returned
            // instead of the exception.
            methodTraceInfo.clear()
            response
        }
    }
}
