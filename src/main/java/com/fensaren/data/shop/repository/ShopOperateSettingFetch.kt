/*
 * Fetches a shop's operate setting through shopApi and always returns a BaseModel except on
 * cancellation: the API's own response, or one built from any caught Throwable. Request details for
 * logging come from the shared RequestTrace.current. For HTTP errors they come from the raw OkHttp
 * request inside retrofit's HttpException, with the trace as fallback. A 401 clears the session
 * through SessionManager only when the rejected request carried the current token. Both failure
 * paths report an important "apiError" event, phase 2 for a non-zero code and phase 1 for an
 * exception.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.ApiException
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.SessionManager

import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用 API 获取门店经营设置：
 *   - code != 0 时上报 apiError 事件
 *   - 请求失败时上报 apiError 事件，并返回由异常转换得到的响应
 */
internal suspend fun ShopRepository.fetchOperateSetting(
    shopId: String,
): BaseModel<ShopOperateSettingModel> {
    return try {
        val response = shopApi.getOperateSetting(shopId)
        // RequestTrace.current is read only after the call returns; its url, method and body may be
        // null and are logged as empty strings.
        val trace = RequestTrace.current
        val requestUrl = trace.url()
        val requestMethod = trace.method()
        val requestBody = trace.body()
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to trace.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The trace is cleared only after a non-zero code; when code is 0 it is left
            // untouched.
            trace.clear()
        }
        return response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        var responseToken: String? = null
        var httpErrorBody: String? = null
        // Any Throwable other than cancellation ends in this block, including non-HTTP ones, and is
        // turned into a returned response instead of being rethrown.
        val isHttp = e is retrofit2.HttpException

        if (isHttp) {
            val httpError = e as retrofit2.HttpException
            val rawRequest = httpError.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            try {
                val rawBody = rawRequest?.body
                if (rawBody != null) {
                    val buffer = okio.Buffer()
                    rawBody.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // Length counts UTF-16 chars: a 10,000-char body becomes its first 8,192 chars
                    // plus "...(truncated)", while an 8,192-char body is kept whole.
                    requestBody = if (bodyStr.length > 8 * 1024) {
                        bodyStr.substring(0, 8 * 1024) + "...(truncated)"
                    } else bodyStr
                }
            } catch (ignored: Exception) {
                requestBody = null
            }
        }

        // requestUrl is null for non-HTTP failures or when no raw request is available, so URL,
        // method and body then all come from the shared trace.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        // HTTP 错误处理
        if (isHttp) {
            val e = (e as retrofit2.HttpException)
            when (e.code()) {
                401 -> {
                    val rawResponse = e.response()?.raw()
                    val requestToken = rawResponse?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // A non-null request token must equal a non-empty current token, so a 401
                    // answering a request sent with an older or missing token leaves the current
                    // session in place and is only logged.
                    if (requestToken != null && requestToken == currentToken
                        && currentToken.isNotEmpty()
                    ) {
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report(
                            "Exception", mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(requestToken),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }
            }
            // When present, the response's x-tid header is logged as xid in place of the trace's
            // xid.
            responseToken = e.response()?.headers()?.get("x-tid")
            try {
                val responseBody = e.response()?.errorBody()
                val source = responseBody?.source()
                if (source != null) {
                    httpErrorBody = source.use {
                        val buffer = okio.Buffer()
                        val contentLength = responseBody.contentLength()
                        // Content length 3,000 gives a limit of 3,000 bytes, 20,000 gives 8,192,
                        // and unknown (-1) gives 8,192; a single read may return fewer, and use
                        // closes the source afterwards.
                        val readLimit = if (contentLength >= 0L) minOf(8L * 1024, contentLength) else (8L * 1024)
                        it.read(buffer, readLimit)
                        buffer.readUtf8()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        // resp is what the caller receives; "e.code" holds the raw HTTP status, or an empty string
        // for non-HTTP failures.
        val apiEx = ApiException.from(e)
        val resp = apiEx.toResponse()
        ErrorReporter.report(
            "apiError", mapOf<String, Any?>(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpErrorBody,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseToken ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
        return resp
    }
}

// 日志中只保留 token 前缀，避免泄露完整凭证
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else "${it.take(6)}***" }
