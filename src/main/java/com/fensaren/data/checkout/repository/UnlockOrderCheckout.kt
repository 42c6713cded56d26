/*
 * Sends one unlock call for a shop and order and hands back a BaseModel whatever happens,
 * rethrowing only coroutine cancellation. Request URL, method and body come from RequestTrace
 * after success, or from the HttpException's raw request on failure, with RequestTrace as
 * fallback. A thrown failure is reported as phase 1 and returned as an ApiException response. A
 * returned body with a nonzero code is reported as phase 2 and returned unchanged. Each report is
 * followed by RequestTrace.clear.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// 只保留 token 前 4 位，避免完整 token 写入日志
private fun maskToken(token: CharSequence?): String? = when {
    // Tokens of four characters or fewer are fully starred, so "ab" gives "**"; longer ones keep
    // four, so "abcdefgh" gives "abcd***".
    token == null -> null
    token.length <= 4 -> "*".repeat(token.length)
    else -> token.substring(0, 4) + "***"
}

suspend fun CheckoutRepository.unlockOrderCheckout(shopId: String, orderId: String): BaseModel<Any> {
    // 从当前请求上下文获取请求信息
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response: BaseModel<Any>
    try {
        val paramMap = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId
        )
        response = checkoutApi.orderCheckoutUnLock(paramMap)
        // These are read only after the call returns; if it throws, they stay null until the catch
        // fills them.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
    } catch (e: Throwable) {
        // Rethrown so the coroutine still stops instead of becoming an error response.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 首先尝试从异常的响应中获取
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // 尝试从请求中获取 body
            try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    requestBody = buffer.readString(Charsets.UTF_8)
                    // 如果 body 太长，只记录前 8KB
                    if (requestBody!!.length > 8192) {
                        // The limit counts decoded characters, so a 10000-character body keeps
                        // 8192 of them plus the marker.
                        requestBody = requestBody!!.substring(0, 8192) + "...(truncated)"
                    }
                }
            } catch (ex: Exception) {
                // 忽略读取错误，不影响主流程
                requestBody = null
            }
        }

        // 如果异常中没有，则使用 RequestTrace 中存储的信息（作为备用）
        if (requestUrl == null) {
            // This is also the path for any non-HTTP throwable, which carries no raw request; all
            // three fields are replaced together.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // 401 时仅当请求所带 token 与当前 token 一致才标记失效，否则记录后忽略
        if (e is HttpException && e.code() == 401) {
            val request = e.response()?.raw()?.request
            // A header "Bearer abc123" yields "abc123"; a missing header yields null, which fails
            // the match against a non-empty current token.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currToken = SessionCache.userToken
            // The length check stops an empty current token from matching a bare "Bearer " header.
            if (requestToken == currToken && currToken.length > 0) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mutableMapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ),
                )
            }
        }

        // 阶段1：HTTP 错误（从异常中获取响应信息）
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            // This response header, when present, is used as xid ahead of RequestTrace.xid().
            xid = e.response()?.headers()?.get("x-tid")
            // 尝试获取 HTTP 响应体
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // At most 8192 bytes are read: a known length of 300 reads 300, and an unknown
                    // length, -1, reads up to 8192; any read error leaves httpMsg null.
                    val peekLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (peekLength >= 0) minOf(8192L, peekLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // The same mapped response is both reported and returned, so caller and report agree on
        // code and msg.
        val exception = ApiException.from(e)
        val errorResponse = exception.toResponse()
        val causeType = e.cause?.javaClass?.simpleName ?: "null"

        ErrorReporter.report(
            "apiError",
            mutableMapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to causeType,
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // Cleared only after the report, which still reads RequestTrace.xid().
        RequestTrace.clear()
        return errorResponse
    }

    // 阶段2：API 返回成功但包装了错误码
    if (response.code != 0) {
        // Reason and data from the body are logged, yet the response goes back to the caller as
        // is.
        ErrorReporter.report(
            "apiError",
            mutableMapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.clear()
    }
    return response
}
