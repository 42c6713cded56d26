/*
 * Turns any error thrown by a Report API call into a failure BaseModel and logs it. It first
 * gathers the request URL, method and body, taken from the Retrofit HttpException's raw request
 * when there is one and otherwise from RequestTrace. A 401 is handled separately by comparing the
 * token that was sent with the current session token. It then reads the x-tid header and a capped
 * slice of the error body, maps the error through ApiException.from, uploads an apiError report
 * and clears RequestTrace.
 */
package com.fensaren.data.report.repository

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
 * Report 模块 Repository 的统一请求错误处理。
 */
internal fun <T : Any> handleReportApiError(e: Throwable): BaseModel<T> {
    e.printStackTrace()

    // 从 e.response.raw().request 提取请求入参
    var errorRequestUrl: String? = null
    var errorRequestMethod: String? = null
    var errorRequestBody: String? = null
    try {
        // Only an HttpException carries the OkHttp request, so for any other throwable these stay
        // null and the RequestTrace fallback below fills them. Read failures are swallowed, so
        // logging never replaces the original error.
        val originalRequest = (e as? HttpException)?.response()?.raw()?.request
        errorRequestUrl = originalRequest?.url?.toString()
        errorRequestMethod = originalRequest?.method
        errorRequestBody = originalRequest?.body
            ?.let { requestBody ->
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                val fullBody = buffer.readString(Charsets.UTF_8)
                // Bodies are capped at 8192 characters. A 10000-character body is logged as its
                // first 8192 characters followed by "...(truncated)".
                if (fullBody.length > 8192) fullBody.substring(0, 8192) + "...(truncated)" else fullBody
            }
    } catch (_: Exception) {
        // ignore
    }
    // 兜底：从 RequestTrace 取
    if (errorRequestUrl == null) {
        val trace = RequestTrace
        errorRequestUrl = trace.url()
        errorRequestMethod = trace.method()
        errorRequestBody = trace.body()
    }

    // ---- HTTP 401 特殊处理 ----
    if (e is HttpException && e.code() == 401) {
        val authHeader = e.response()?.raw()?.request?.header("Authorization")
        // A header without the "Bearer " prefix is compared unchanged. A missing header gives
        // null, which never equals a non-empty current token.
        val requestToken = authHeader?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        // Only a 401 for the token still held calls onUnauthorized. A 401 sent with a different
        // token, or arriving when no token is held, is only reported, with both tokens masked.
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
            // token 未变 + 有效 → 真实的 401，标记 token 无效
            SessionManager.onUnauthorized()
        } else {
            // 新旧 token 不一致或当前 token 为空 → 记录并忽略
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to maskToken(requestToken),
                    "currentToken" to maskToken(currentToken),
                    "requestUrl" to (errorRequestUrl ?: ""),
                    "requestMethod" to (errorRequestMethod ?: ""),
                    "requestBody" to (errorRequestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }
    // ---- HTTP 401 特殊处理END ----

    // 从 HTTP 响应头 x-tid 提取 xid；读取 errorBody 获取服务端业务描述。
    val httpCallErrorXid: String? = (e as? HttpException)
        ?.response()
        ?.headers()
        ?.get("x-tid")
    val httpErrorMsg: String? = (e as? HttpException)?.let { httpEx ->
        try {
            httpEx.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                // Asks for at most 8192 bytes: 100 bytes when Content-Length is 100, and 8192 when
                // the length is unknown (-1).
                source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }

    // 将异常统一映射为 ApiException 并上报
    val apiException = ApiException.from(e)
    val failure = apiException.toResponse()
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,  // 在 try/catch 的 catch 块中
            "exception" to e::class.java.simpleName,
            "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
            "code" to failure.code,
            "msg" to failure.msg,
            "httpMsg" to httpErrorMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (httpCallErrorXid ?: RequestTrace.xid()),
            // 请求入参
            "requestUrl" to (errorRequestUrl ?: ""),
            "requestMethod" to (errorRequestMethod ?: ""),
            "requestBody" to (errorRequestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // Cleared only after the report, so the xid fallback and request fields were read before the
    // trace is emptied.
    RequestTrace.current.clear()

    return failure
}

/**
 * 日志中只保留 token 的首尾各 4 位，避免完整凭证落入日志。
 */
private fun maskToken(token: String?): String? =
    token?.let { if (it.length <= 8) "*".repeat(it.length) else it.take(4) + "***" + it.takeLast(4) }
