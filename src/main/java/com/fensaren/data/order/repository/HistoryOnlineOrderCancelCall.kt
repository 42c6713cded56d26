/*
 * Asks the order API to cancel an online order, chosen by shop and order id, and returns a
 * BaseModel even when the call throws. A nonzero reply code is logged as a phase 2 apiError using
 * the shared RequestTrace, which is then cleared. A thrown error is logged as phase 1 with the
 * failed request's URL, method and body, the x-tid and a capped error body, and is then turned
 * into an error model through ApiException. On a 401, SessionManager.onUnauthorized() runs only if the
 * request's bearer token matches a non-empty current token from TokenCache.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// 取消线上订单
suspend fun OrderRepository.historyOnlineOrderCancelCall(shopId: String,orderId: String): BaseModel<Any> {
    // Both ids go into the request options exactly as given; they are not checked here.
    val options = mapOf("shop_id" to shopId, "order_id" to orderId)
    return try {
        val result = orderApi.historyOnlineOrderCancel(options)
        val info = RequestTrace
        // Code 0 counts as success. Any other code is reported, but the result is still returned
        // as it came.
        if (result.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to info.xid(),
                    "requestUrl" to (info.url() ?: ""),
                    "requestMethod" to (info.method() ?: ""),
                    "requestBody" to (info.body() ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // RequestTrace is cleared only after every field has been read into the log map.
            info.clear()
        }
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var path: String? = null
        var method: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            // 提取出错请求的 Request 对象，而非 RequestTrace
            val failedRequest = e.response()?.raw()?.request
            path = failedRequest?.url?.toString()
            method = failedRequest?.method
            // The body is written into a buffer and cut to 8192 characters with a truncated
            // marker. If serializing fails, it gives null, so logging still goes on.
            requestBody = try {
                failedRequest?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)"
                    else text
                }
            } catch (_: Exception) {
                null
            }
        }
        // The fallback applies to errors that are not HttpException, or that have no URL on the
        // raw request. It depends on RequestTrace not yet being cleared.
        if (path == null) {
            val info = RequestTrace
            path = info.url()
            method = info.method()
            requestBody = info.body()
        }

        // 只有携带当前 token 的请求返回 401 才清除会话，其余 401 记录后忽略
        if (e is HttpException && e.code() == 401) {
            // 从出错请求的 header 取 token（非全局 RequestTrace）
            val requestToken = e.response()?.raw()?.request
                ?.header("Authorization")?.removePrefix("Bearer ")

            val currentToken = TokenCache.currentToken()

            // A stale token, a missing token or an empty current token leaves the session in
            // place. Tokens appear in the log only as their last four characters.
            if (requestToken != currentToken || currentToken.isEmpty()) {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                        "currentToken" to "***" + currentToken.takeLast(4),
                        "requestUrl" to (path ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // 获取xTid
        val xTid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        // 读取错误响应体，读完关闭 source
        val errorRawBody = if (e is HttpException) {
            try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // For example, a length of 5000 reads 5000 bytes, a length of 50000 reads
                    // 8192, and a length of 0 reads nothing.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength 未知（-1）时最多读 8192 字节
                    val readLen = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    // The buffer gets at most readLen bytes from one read, and they are decoded as
                    // UTF-8 text.
                    source.read(buffer, readLen)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        } else null
        // ApiException maps the throwable to a type and an error model, and that model is the
        // value this function returns.
        val errorResponse = ApiException.from(e)
        val errorModel = errorResponse.toResponse()
        val cause = e.cause
        // Only the cause's simple class name is logged, or the text null when there is no cause.
        val causeType = cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to errorRawBody,
                "type" to errorResponse.type.name,
                "cause" to causeType,
                "xid" to (xTid ?: RequestTrace.xid()),
                "requestUrl" to (path ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // RequestTrace is cleared last, once the xid fallback and the request fields have been
        // read.
        RequestTrace.clear()
        errorModel
    }
}
