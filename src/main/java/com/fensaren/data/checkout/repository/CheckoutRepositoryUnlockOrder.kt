/*
 * Sends the unlock request for a shop's order and returns a BaseModel: any thrown failure other
 * than coroutine cancellation becomes one instead of being rethrown. The request URL, method and body are taken from
 * RequestTrace.current after a successful call, or from the failed HTTP request, and are
 * attached to "apiError" logs. A 401 clears the session only when the rejected request carried the
 * token that is still cached. RequestTrace.current is cleared after each logged failure, so
 * its values must be read before that.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * 解锁订单
 */
suspend fun CheckoutRepository.unlockOrder(shopId: String, orderId: String): BaseModel<Any> {
    // These are declared outside the try so that both the success path and the catch block can
    // fill them and log them.
    var urlSnapshot: String? = null
    var methodSnapshot: String? = null
    var bodySnapshot: String? = null
    // This is assigned only inside the try, and the catch always returns, so it is definitely set
    // after the try.
    val response: BaseModel<Any>
    try {
        val params =
            mapOf(
                "shop_id" to shopId,
                "order_id" to orderId
            )
        response = checkoutApi.orderCheckoutUnLock(params)
        // These are read right after the call returns, before any clear() can wipe them.
        urlSnapshot = RequestTrace.current.url()
        methodSnapshot = RequestTrace.current.method()
        bodySnapshot = RequestTrace.current.body()
    } catch (t: Throwable) {
        if (t is kotlin.coroutines.cancellation.CancellationException) throw t
        // 输出详细错误日志便于定位
        t.printStackTrace()

        // 捕获 URL（可能来自 HttpException 的原始请求或本地临时值）
        if (t is retrofit2.HttpException) {
            // HttpException carries the raw OkHttp request, which gives the URL, method and body
            // of the request that actually failed.
            val rawReq = t.response()?.raw()?.request
            urlSnapshot = rawReq?.url?.toString()
            methodSnapshot = rawReq?.method

            val reqBody = rawReq?.body
            if (reqBody != null) {
                try {
                    val buffer = okio.Buffer()
                    reqBody.writeTo(buffer)
                    bodySnapshot = buffer.readString(Charsets.UTF_8).let {
                        // The logged body is capped at 8192 characters, so a 10000-character body
                        // becomes its first 8192 characters plus "...(truncated)".
                        if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it
                    }
                } catch (e: Exception) {
                    // If the body cannot be written out, the snapshot stays null and the error
                    // handling carries on.
                    bodySnapshot = null
                }
            }
        }

        // Non-HTTP failures, and HTTP failures with no request URL, fall back to the values held
        // by RequestTrace.current.
        if (urlSnapshot == null) {
            urlSnapshot = RequestTrace.current.url()
            methodSnapshot = RequestTrace.current.method()
            bodySnapshot = RequestTrace.current.body()
        }

        // 401 静默处理：旧请求 token 与当前不一致则忽略，一致才清除会话
        if (t is retrofit2.HttpException && t.code() == 401) {
            val requestToken =
                t.response()
                    ?.raw()
                    ?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // A mismatch or an empty cache is only logged: a request token "abc123" against a
            // current "xyz789" shows as "***c123" and "***z789". Only a matching token clears the
            // session.
            if (requestToken != currentToken || currentToken.isEmpty()) {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        // token 仅记录末 4 位
                        "requestToken" to requestToken?.let { if (it.isEmpty()) it else "***" + it.takeLast(4) },
                        "currentToken" to currentToken.let { if (it.isEmpty()) it else "***" + it.takeLast(4) },
                        "requestUrl" to (urlSnapshot ?: ""),
                        "requestMethod" to (methodSnapshot ?: ""),
                        "requestBody" to (bodySnapshot ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // 提取 traceId
        val (traceId, httpErrorMsg) =
            if (t is HttpException) {
                // 从响应头 x-tid 获取 traceId
                val tidFromTag =
                    t.response()
                        ?.headers()
                        ?.get("x-tid")
                // 读取错误响应体内容
                val tidFromBody =
                    try {
                        t.response()
                            ?.errorBody()
                            ?.source()
                            ?.use { src ->
                                val buffer = okio.Buffer()
                                // 仅读取一段（最多 8KB，且不超过内容长度），避免大对象占用
                                val len = (t.response()?.errorBody()?.contentLength() ?: 0L)
                                // A negative length means unknown, so up to 8192 bytes are read; a
                                // 300-byte body reads 300 bytes and a 20000-byte body reads 8192.
                                val toRead = if (len < 0) 8192L else minOf(8192L, len)
                                src.read(buffer, toRead)
                                buffer.readUtf8()
                            }
                    } catch (e: Exception) {
                        // If reading fails, the log entry simply has no error body text.
                        null
                    }
                // The second value is the error body text, logged under "httpMsg". The first is
                // the x-tid header, which is preferred over requestInfo.xid() for "xid".
                tidFromTag to tidFromBody
            } else {
                null to null
            }

        val apiEx = ApiException.from(t)
        val response = apiEx.toResponse() // 统一为 BaseModel

        // 打印日志
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t::class.java.simpleName,
                "e.code" to (if (t is HttpException) t.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpErrorMsg,
                "type" to apiEx.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (traceId ?: RequestTrace.current.xid()),
                "requestUrl" to (urlSnapshot ?: ""),
                "requestMethod" to (methodSnapshot ?: ""),
                "requestBody" to (bodySnapshot ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
        return response
    }
    // This is phase 2: the server answered, but with a nonzero code. Code 0 returns without
    // logging or clearing.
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
                "requestUrl" to (urlSnapshot ?: ""),
                "requestMethod" to (methodSnapshot ?: ""),
                "requestBody" to (bodySnapshot ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
    }
    return response
}
