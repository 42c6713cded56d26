/*
 * Fetches the delivery platforms for a country through shopApi and returns the BaseModel,
 * reporting any failure first. A reply with a non-zero code is returned unchanged after a phase-2
 * report built from RequestTrace.CurrentRequest. Other exceptions, except cancellation, gather the
 * request URL, method and body, the x-tid header and a capped error body. On a 401 they compare
 * tokens with SessionCache, then convert the exception through ApiException and send a phase-1
 * report. Each reporting path reads CurrentRequest before calling clear().
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws to the caller except on cancellation. Any failure is reported and turned into a
 * BaseModel through ApiException, so callers only need to check code.
 */
suspend fun ShopRepository.getDeliveryPlatformList(
    country: String
): BaseModel<DeliveryPlatformListModel> {
    return try {
        val params = mapOf("country" to country)
        val thisRequest = shopApi.getDeliveryPlatformList(params)
        // Request details are captured before the code check so the phase-2 report can use them.
        val requestUrl = RequestTrace.CurrentRequest.url()
        val requestMethod = RequestTrace.CurrentRequest.method()
        val requestBody = RequestTrace.CurrentRequest.body()
        // A non-zero code is a server-side error. It is uploaded, but the model is still returned
        // as is, so the caller sees the server's code and msg.
        if (thisRequest.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to thisRequest.code,
                "msg" to thisRequest.msg,
                "reason" to thisRequest.reason,
                "data" to thisRequest.data,
                "xid" to RequestTrace.CurrentRequest.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        RequestTrace.CurrentRequest.clear()
        }
        return thisRequest
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation intact instead of turning it into an error
        // model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 记录 HTTP 错误的完整信息（用于调试）
        var httpRequestUrl: String? = null
        var httpRequestMethod: String? = null
        var httpRequestBody: String? = null
        
        if (e is retrofit2.HttpException) {
            // If response() or raw() is null, all three values stay null and the RequestTrace
            // fallback below is used.
            val rawRequest = e.response()?.raw()?.request
            httpRequestUrl = rawRequest?.url?.toString()
            httpRequestMethod = rawRequest?.method
            
            // 尝试提取请求体（如果存在）
            httpRequestBody = try {
                // Any exception while serialising the body yields null rather than breaking the
                // error path. For example, a 10000-character body is logged as its first 8192
                // characters plus the truncated marker.
                val body = rawRequest?.body
                if (body != null) {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    // 限制长度，避免日志过大
                    if (bodyString.length > 8192) {
                        bodyString.substring(0, 8192) + "...(truncated)"
                    } else {
                        bodyString
                    }
                } else null
            } catch (ex: Exception) {
                null
            }
        }
        // 如果无法从 HttpException 获取 URL，则使用 RequestTrace（用于非 HTTP 错误）
        val (requestUrl, requestMethod, requestBody) = if (httpRequestUrl != null) {
            Triple(httpRequestUrl, httpRequestMethod, httpRequestBody)
        } else {
            val url = RequestTrace.CurrentRequest.url()
            val method = RequestTrace.CurrentRequest.method()
            val body = RequestTrace.CurrentRequest.body()
            Triple(url, method, body)
        }
        
        // 返回 401 时：请求携带的正是当前 token 则标记登录失效，否则（旧请求或空 token）只上报。
        var xid: String? = null
        var httpErrBody: String? = null
        
        if (e is retrofit2.HttpException) {
            if (e.code() == 401) {
                val rawRequest = e.response()?.raw()?.request
                val requestTokenHeader = rawRequest?.header("Authorization")
                val requestToken = requestTokenHeader?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken

                // Example: if the header carried "Bearer abc" and the current token is "abc",
                // onUnauthorized runs. If the token is now "xyz" or empty, only a report with the
                // last four characters is sent.
                val needsRevalidate =
                    requestToken == currentToken &&
                        currentToken.isNotEmpty()

                if (needsRevalidate) {
                    SessionManager.onUnauthorized()
                } else {
                    // 只上报 token 末尾几位
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(4),
                            "currentToken" to currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
        }
        
        if (e is retrofit2.HttpException) {
            xid = e.response()?.headers()?.get("x-tid")

            // Safely read errorBody with resource management
            try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val maxLength = 8192L // Limit read size
                    val buffer = okio.Buffer()
                    // An unknown length of -1 falls outside 0..8192, so up to 8192 bytes are read.
                    // A length of 500 reads at most 500 bytes, and 0 reads nothing, giving an
                    // empty string.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength in 0..maxLength) contentLength else maxLength
                    source.read(buffer, bytesToRead)
                    httpErrBody = buffer.readUtf8()
                }
            } catch (ex: Exception) {
                httpErrBody = null
            }
        }
        
        // ApiException decides the code and msg the caller gets back from this catch block.
        val apiException = ApiException.from(e)
        val result = apiException.toResponse()
        
        val causeType = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is retrofit2.HttpException) e.code() else "",
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to httpErrBody,
                "type" to apiException.type.name,
                "cause" to causeType,
                "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        RequestTrace.CurrentRequest.clear()
        result
    }
}
