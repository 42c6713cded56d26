/*
 * Calls the sub-order confirm endpoint and turns every outcome into a BaseModel, so no exception
 * reaches the caller. On success, the request details come from RequestTrace. On any Throwable,
 * they are taken from the failed HTTP request where possible, and a 401 may end the session. The
 * error is then converted through ApiException into a response that is logged as phase 1. A
 * returned body whose code is not 0 is logged as phase 2. RequestTrace is cleared after each of
 * these logs, so its details and xid must be read before that point.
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
 * 子订单确认接口调用及统一异常处理（返回 BaseModel）
 */
suspend fun OrderRepository.subOrderConfirmApiErrorHandler(shopId: String,subOrderId: String):BaseModel<Any>{
    // Declared outside the try so that both the catch block and the phase-2 log can use whatever
    // was captured.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Assigned only inside the try. The catch always returns, so after the catch this value is
    // definitely set.
    val response: BaseModel<Any>
    try{
        response = orderApi.subOrderConfirm( mapOf("shop_id" to shopId,"sub_order_id" to subOrderId))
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
                    // The request body is written into an in-memory buffer. Text longer than 8192
                    // characters is cut and marked. A write failure gives null instead of breaking
                    // the error handling.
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
            // Reached for non-HTTP failures, or when the HTTP error carries no raw request.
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
                // Only a 401 sent with the token now in the cache logs the user out, and an empty
                // cached token never does. The "Bearer " prefix is stripped so the header compares
                // with the cached value. For example, a request sent with "abc123old" while the
                // cache holds "xyz789new" is only logged.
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
            // Transaction id from the error response. The phase-1 log prefers it over
            // RequestTrace.xid().
            xid = e.response()?.headers()?.get("x-tid")
            // 读取 HTTP 错误响应体
            httpMsg = try {
                val errorBody = e.response()?.errorBody()
                errorBody?.source()?.use { source ->
                    val bufferedSink = okio.Buffer()
                    val maxSize = 8192L
                    val contentLength = errorBody?.contentLength() ?: 0L
                    // A contentLength of -1 means unknown, so the read is capped at 8192 bytes. A
                    // known length of 300 asks for 300. read may return fewer bytes than
                    // requested.
                    val readSize = if (contentLength >= 0) minOf(maxSize, contentLength) else maxSize
                    source.read(bufferedSink, readSize)
                    bufferedSink.readUtf8()
                }
            } catch (ex: Exception) { null }
        }
        // The response built here is what the caller receives for every thrown error.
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
        // Cleared only after logging, so the xid fallback above still reads the current trace.
        RequestTrace.clear()
        return response
    }

    // 业务失败 → 记录错误信息（phase=2）
    if (response.code != 0) {
        // Code 0 counts as success. Any other code is logged with the server's reason and data,
        // and the trace is then cleared.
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
    // As a private top-level function it is visible only in this file, so each file in the package
    // keeps its own copy. For example, "abcdefgh" becomes "abcdef***" and "abc" becomes "***".
    token == null -> null
    token.length <= 6 -> "*".repeat(token.length)
    else -> token.substring(0, 6) + "***"
}
