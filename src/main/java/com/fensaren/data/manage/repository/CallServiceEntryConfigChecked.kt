/*
 * Fetches the call-service entry configuration for a shop and turns every outcome into a
 * BaseModel, reporting failures through ErrorReporter. After a successful call, the URL, method
 * and body are read from RequestTrace's current request. A thrown exception instead takes these
 * details from the failed HTTP request where one exists. It also handles a 401 by comparing the
 * request's bearer token with SessionCache, and reports a phase 1 apiError. A returned model with
 * a nonzero code is reported as phase 2. RequestTrace's current request is cleared after either
 * report.
 */
package com.fensaren.data.manage.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.manage.model.CallServiceEntrySettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws except on cancellation; a transport or HTTP failure comes back as the BaseModel
 * built from ApiException, and a nonzero server code is logged but returned unchanged.
 */
internal suspend fun CallServiceRepository.getCallServiceEntryConfigChecked(
    shopId: String
): BaseModel<CallServiceEntrySettingModel> {
    // Filled either from RequestTrace after a successful call or from the failed HTTP request, so
    // both error reports can say where the call went.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null

    val response: BaseModel<CallServiceEntrySettingModel>
    try {
        response = api.getCallServiceEntryConfig(shopId = shopId)
        requestUrl = RequestTrace.CurrentRequest.url()
        requestMethod = RequestTrace.CurrentRequest.method()
        requestBody = RequestTrace.CurrentRequest.body()
    } catch (e: Throwable) {
        // Rethrown so coroutine cancellation keeps propagating instead of being turned into an
        // error response.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            // 从 e.response() 捕获真实请求信息
            val failedRequest = e.response()?.raw()?.request
            requestUrl = failedRequest?.url?.toString()
            requestMethod = failedRequest?.method
            // The body is written into an okio buffer and capped at 8192 characters plus a
            // "...(truncated)" suffix. Any failure while writing gives null, so it cannot escape
            // the catch block.
            requestBody = try {
                failedRequest?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (ex: Exception) { null }
        } else {
            requestBody = null
        }
        // Covers non-HTTP failures, and HTTP failures without a raw request, by falling back to
        // whatever RequestTrace currently holds.
        if (requestUrl == null) {
            requestUrl = RequestTrace.CurrentRequest.url()
            requestMethod = RequestTrace.CurrentRequest.method()
            requestBody = RequestTrace.CurrentRequest.body()
        }
        var xid: String? = null
        var errBody: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // 从实际 401 响应的请求信息中取 token
                val failedRequest = e.response()?.raw()?.request
                // Strips the "Bearer " prefix so the header value can be compared directly with
                // SessionCache.userToken.
                val requestToken = failedRequest?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // 仅当 token 匹配且不为空时才标记失效
                if (requestToken != currentToken || currentToken.isEmpty()) {
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            // The x-tid response header is preferred; when it is absent, the report uses
            // RequestTrace's xid instead.
            xid = e.response()?.headers()?.get("x-tid")
            errBody = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A negative content length means unknown, so the full 8192-byte cap applies.
                    // For example, a 300-byte body allows a 300-byte read, while a 20000-byte body
                    // allows at most 8192 bytes.
                    val readLimit = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, readLimit)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) { null }
        }
        // ApiException.from maps the throwable to a typed error, and its toResponse() becomes the
        // BaseModel that this branch returns.
        val pair = ApiException.from(e)
        val result = pair.toResponse()
        // Records only the simple class name of the cause, or the text "null" when there is no
        // cause.
        val causeType = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to errBody,
                "type" to pair.type.name,
                "cause" to causeType,
                "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Clears the traced request after it has been included in the report.
        RequestTrace.CurrentRequest.clear()
        return result
    }

    // Only code 0 skips this report; the server's msg, reason and data are logged alongside the
    // traced request details.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.CurrentRequest.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.CurrentRequest.clear()
    }
    return response
}

// 日志中只保留 token 的末尾几位
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else "***" + it.takeLast(4) }
