/*
 * Calls subscriptionApi.onPaySuccess and follows the same failure flow as onCreatePayErrorHandler,
 * but with a BaseModel<Any> result. Thrown errors are reported as phase 1, with request details
 * taken from the HttpException or from RequestTrace. A parsed response with a non-zero code is
 * reported as phase 2. A 401 calls SessionManager.onUnauthorized only when its Authorization token
 * equals SessionCache.userToken.
 */
package com.fensaren.data.subscription.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

/**
 * params go to onPaySuccess unchanged; on failure the catch block returns early, so resp below
 * only holds the result of a call that returned normally.
 */
internal suspend fun SubscriptionRepository.onPaySuccessErrorHandler(params: Map<String, Any?>): BaseModel<Any> {
    val requestInfo = RequestTrace.CurrentRequest
    var capturedUrl: String? = null
    var capturedMethod: String? = null
    var capturedBody: String? = null
    val resp = try {
        val result = subscriptionApi.onPaySuccess(params)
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
            // Request bodies over 8192 characters are truncated, so 9000 characters become the
            // first 8192 plus "...(truncated)"; a failing writeTo gives null.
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
            // Applies when the failure was not an HttpException or no raw request was available,
            // so non-HTTP errors still carry request details.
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
                // Strips the Bearer scheme so the raw token can be compared with
                // SessionCache.userToken.
                val requestToken = authHeader?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken

                // Guards against stale 401s: a response to a request sent with a different token,
                // or one arriving while the cache is empty, is only reported and does not reach
                // SessionManager.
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
            // When the response carries x-tid, it replaces RequestTrace's xid in the phase 1
            // report.
            xTid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The declared errorBody length bounds the read: 120 bytes declared reads 120,
                    // an unknown length (-1) reads 8192, and larger bodies stop at 8192.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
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

        // ApiException.from maps the throwable to a typed error; its type name and its response's
        // code and msg go into the report.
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
        // Cleared after the report, so the report's xid lookup still sees this request's trace.
        RequestTrace.CurrentRequest.clear()
        return errorResp
    }

    // The call returned but with a non-zero code; it is reported as phase 2 and the response is
    // still returned to the caller.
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
