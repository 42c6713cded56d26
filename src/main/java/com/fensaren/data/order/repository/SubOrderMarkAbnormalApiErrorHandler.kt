/*
 * Calls the mark-abnormal endpoint for one sub-order and always returns a BaseModel instead of
 * throwing. Request details come from RequestTrace on success, or from the failed HTTP request on
 * error. A 401 carrying the current token logs the session out. The failure is mapped through
 * ApiException to a response and logged as phase 1. A body with a nonzero code is logged as phase
 * 2, and RequestTrace is cleared after each of these logs.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 子订单异常标记接口调用及统一异常处理（返回 BaseModel）
 */
suspend fun OrderRepository.subOrderMarkAbnormalApiErrorHandler(subOrderId: String):BaseModel<Any>{
    // Kept outside the try because the catch block and the later business-failure log both read
    // these values.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Set only on the success path. Every catch path returns early.
    val response: BaseModel<Any>
    try{
        response = orderApi.subOrderMarkAbnormal(mapOf("sub_order_id" to subOrderId))
        val trace = RequestTrace
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }catch (e:Throwable){
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            val url = e.response()?.raw()?.request
            requestUrl = url?.url?.toString()
            requestMethod = url?.method
            // 提取请求体
            requestBody = url?.body?.let { body ->
                try {
                    // The request body is copied into a buffer and limited to 8192 characters plus
                    // a marker. If serializing fails, the result is null and handling continues.
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                } catch (ex: Exception) {
                    null
                }
            }
        }
        // 无法从请求中获取时回退到 RequestTrace 信息
        if (requestUrl == null) {
            // Fallback for errors that are not HttpException, or that have no attached request.
            val trace = RequestTrace
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        var xid:String? = null
        var httpMsg:String? = null
        if (e is HttpException) {
            val code = e.code()
            if (code == 401) {
                // Logout happens only when the header token minus "Bearer " equals a non-empty
                // cached token. A 401 from a request made before a token refresh, for example
                // "old111" against current "new222", is logged and ignored.
                val rToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val cToken = TokenCache.currentToken()
                if (rToken == cToken && cToken.length > 0) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(rToken),
                        "currentToken" to maskToken(cToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace())
                    )
                }
            }
            // The server's transaction id header is used in the phase-1 log ahead of
            // RequestTrace.xid().
            xid = e.response()?.headers()?.get("x-tid")
            // 读取 HTTP 错误响应体
            httpMsg = try {
                val errorBody = e.response()?.errorBody()
                errorBody?.source()?.use { source ->
                    val bufferedSink = okio.Buffer()
                    val maxSize = 8192L
                    val contentLength = errorBody?.contentLength() ?: 0L
                    // An unknown length is reported as -1 and falls back to the 8192-byte cap. A
                    // 50-byte body asks for 50. Only one read is made, so only the first chunk may
                    // be kept.
                    val readSize = if (contentLength >= 0) minOf(maxSize, contentLength) else maxSize
                    source.read(bufferedSink, readSize)
                    bufferedSink.readUtf8()
                }
            } catch (ex: Exception) { null }
        }
        // Every thrown error, HTTP or not, becomes a typed ApiException, and its toResponse() is
        // what the caller gets.
        val exception = ApiException.from(e)
        val response = exception.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // Runs after the log so that RequestTrace.xid() above still reflects this request.
        RequestTrace.clear()
        return response
    }

    // 业务失败 → 记录错误信息（phase=2）
    if (response.code != 0) {
        // A nonzero code is a business failure even though the HTTP call succeeded. Its reason and
        // data are logged before the trace is cleared.
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to RequestTrace.xid(),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.clear()
    }
    return response
}

// 日志中只保留令牌前缀，避免泄露完整令牌
private fun maskToken(token: CharSequence?): String? = when {
    // File-private, so it does not clash with the copy in the confirm handler. A token of 6 or
    // fewer characters is fully starred, and longer ones keep their first 6 characters.
    token == null -> null
    token.length <= 6 -> "*".repeat(token.length)
    else -> token.substring(0, 6) + "***"
}
