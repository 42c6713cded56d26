/*
 * Loads one shop's delivery setting through shopApi and returns the server's BaseModel. Every
 * failure is reported before that model is returned. A non-zero code is passed through after a
 * phase-2 report. A thrown error, except cancellation, is enriched with request details from the
 * HTTP exception or RequestTrace, the x-tid header and up to 8192 bytes of error body. A 401
 * carrying the current non-empty token triggers SessionManager.onUnauthorized. The result comes
 * from ApiException.toResponse, and RequestTrace.CurrentRequest is cleared only after the report
 * has read it.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws except on cancellation. Every failure path ends in a reported BaseModel built by
 * ApiException, so callers branch on code alone.
 */
suspend fun ShopRepository.getDeliverySetting(
    shopId: String
): BaseModel<DeliverySettingModel> {
    return try {
        // The shop id is passed as a named argument; no parameter map is built here.
        val thisRequest = shopApi.getDeliverySetting(shopId = shopId)
        val requestUrl = RequestTrace.CurrentRequest.url()
        val requestMethod = RequestTrace.CurrentRequest.method()
        val requestBody = RequestTrace.CurrentRequest.body()
        // Only code 0 skips reporting. Any other value is uploaded with the request details and
        // still returned to the caller.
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
        // Clearing here keeps the xid read above valid for this report.
        RequestTrace.CurrentRequest.clear()
        }
        return thisRequest
    } catch (e: Throwable) {
        // Cancellation must propagate so that a cancelled coroutine stops rather than receiving an
        // error model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 记录 HTTP 错误的完整信息（用于调试）
        var httpRequestUrl: String? = null
        var httpRequestMethod: String? = null
        var httpRequestBody: String? = null
        
        if (e is retrofit2.HttpException) {
            val rawRequest = e.response()?.raw()?.request
            httpRequestUrl = rawRequest?.url?.toString()
            httpRequestMethod = rawRequest?.method
            
            // 尝试提取请求体（如果存在）
            httpRequestBody = try {
                // A body that cannot be written to the buffer gives null. Text longer than 8192
                // characters is cut to 8192 characters plus a marker.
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

                // Both conditions are needed. A 401 for an older token, or while no token is
                // stored, is only reported, so a stale request cannot end a newer session.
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
            // When present, the x-tid header replaces RequestTrace's xid in the phase-1 report.
            xid = e.response()?.headers()?.get("x-tid")

            // Safely read errorBody with resource management
            try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val maxLength = 8192L // Limit read size
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A contentLength of -1 (unknown) or above 8192 reads 8192 bytes. For example,
                    // a length of 300 reads at most 300 bytes.
                    val bytesToRead = if (contentLength in 0..maxLength) contentLength else maxLength
                    source.read(buffer, bytesToRead)
                    httpErrBody = buffer.readUtf8()
                }
            } catch (ex: Exception) {
                httpErrBody = null
            }
        }
        
        val apiException = ApiException.from(e)
        val result = apiException.toResponse()
        
        // Only the simple class name of the cause is sent, or the text "null" when there is none.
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
        // This converted model is the value of the whole try expression on the failure path.
        result
    }
}
