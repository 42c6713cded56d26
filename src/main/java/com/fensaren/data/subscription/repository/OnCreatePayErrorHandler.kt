/*
 * Calls the subscription API's onCreatePay endpoint and returns a BaseModel on success and on
 * failure alike, reporting failures through ErrorReporter. Request URL, method and body come from
 * the HttpException's raw request when there is one, and otherwise from
 * RequestTrace.CurrentRequest. They are attached to each report. A 401 triggers
 * SessionManager.onUnauthorized only when the rejected request carried the token SessionCache
 * still holds. The trace is cleared after a failure report, once its xid has been read.
 */
package com.fensaren.data.subscription.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

internal suspend fun SubscriptionRepository.onCreatePayErrorHandler(params: Map<String, Any?>): BaseModel<SubscriptionOrderModel> {
    val requestInfo = RequestTrace.CurrentRequest
    var capturedUrl: String? = null
    var capturedMethod: String? = null
    var capturedBody: String? = null
    val resp = try {
        val result = subscriptionApi.onCreatePay(params)
        // On success there is no HttpException to read from, so the request details are taken from
        // RequestTrace once the call has returned.
        capturedUrl = requestInfo.url()
        capturedMethod = requestInfo.method()
        capturedBody = requestInfo.body()
        result
    } catch (e: Throwable) {
        e.printStackTrace()

        // Capture HTTP request info
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            capturedUrl = request?.url?.toString()
            capturedMethod = request?.method
            // A missing body or any read error leaves capturedBody null instead of aborting error
            // handling; a 10000-character body is cut to its first 8192 characters plus
            // "...(truncated)".
            capturedBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    if (bodyStr.length > 8192) bodyStr.take(8192) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) { null }
        }

        // Fallback to RequestTrace if HttpException didn't provide info
        if (capturedUrl == null) {
            // Reached for non-HTTP failures or when the HttpException carried no raw request; all
            // three fields are then replaced together from RequestTrace.
            capturedUrl = requestInfo.url()
            capturedMethod = requestInfo.method()
            capturedBody = requestInfo.body()
        }

        var httpMsg: String? = null
        var xTid: String? = null

        // HttpException with error body
        if (e is HttpException) {
            val code = e.code()
            if (code == 401) {
                // 检查 header 与当前 SessionCache 同步
                val authHeader = e.response()?.raw()?.request?.header("Authorization")
                // "Bearer abc" yields "abc"; a header without that prefix is kept whole, and a
                // missing header gives null, which cannot equal the non-empty cached token.
                val requestToken = authHeader?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken

                // Only a 401 for the token still in SessionCache calls
                // SessionManager.onUnauthorized; one sent with another token, or arriving when no
                // token is cached, is only reported, with both tokens masked like "***1234".
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    // 同一 token 且非空，确认使 token 失效
                    SessionManager.onUnauthorized()
                } else {
                    // token 不同或当前 token 为空，忽略
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (capturedUrl ?: ""),
                            "requestMethod" to (capturedMethod ?: ""),
                            "requestBody" to (capturedBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Caps the read at 8192 bytes: a declared length of 300 reads 300, 20000 reads
                    // 8192, and -1 (unknown) reads 8192.
                    val bytesRead = if (contentLength >= 0) {
                        minOf(8192L, contentLength)
                    } else {
                        8192L
                    }
                    source.read(buffer, bytesRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // The caller receives whatever toResponse builds for this throwable, and the same code and
        // msg are logged in the report.
        val transformed = ApiException.from(e)
        val errorResp = transformed.toResponse()
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to httpMsg,
                "type" to transformed.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (capturedUrl ?: ""),
                "requestMethod" to (capturedMethod ?: ""),
                "requestBody" to (capturedBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.CurrentRequest.clear()
        return errorResp
    }

    // A response that parsed but has a non-zero code is reported as phase 2 and still returned
    // unchanged; with code 0 the trace is not cleared.
    if (resp.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to requestInfo.xid(),
                "requestUrl" to (capturedUrl ?: ""),
                "requestMethod" to (capturedMethod ?: ""),
                "requestBody" to (capturedBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        requestInfo.clear()
    }
    return resp
}

// Keeps only the last characters of a token so it can be compared in logs without exposing it
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }
