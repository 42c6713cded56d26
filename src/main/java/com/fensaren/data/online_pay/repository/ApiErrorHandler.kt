/*
 * Runs a suspending API call that returns a BaseModel, and reports both business failures and
 * exceptions to ErrorReporter along with the request URL, method and body. On success the model is
 * returned as-is, and a non-zero code is reported first. Any exception other than a cancellation
 * is turned into a BaseModel through ApiException and reported. Request context comes from the
 * failed OkHttp request when there is one, and otherwise from the shared
 * RequestTrace.CurrentRequest, which is cleared after each report. A 401 triggers
 * SessionManager.onUnauthorized only when the token the request carried equals the current
 * non-empty SessionCache token.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.coroutineScope
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Repository 层统一错误处理：
 * - 成功响应：检查业务 code，非 0 时上报
 * - 异常：转换为 BaseModel 并上报
 *
 * 上报内容包含请求上下文（requestUrl、requestMethod、requestBody）和错误详情。
 *
 * 用法：
 * ```
 * internal suspend fun Repository.xxxChecked(...): BaseModel<T> =
 *     apiErrorHandler { api.xxx(...) }
 * ```
 */
internal suspend inline fun <T> apiErrorHandler(
    crossinline call: suspend () -> BaseModel<T>
): BaseModel<T> = coroutineScope {
    try {
        val response = call()
        val ctx = RequestTrace.CurrentRequest
        val requestUrl = ctx.url()
        val requestMethod = ctx.method()
        val requestBody = ctx.body()
        // Code 0 means success; any other code, e.g. 1001, is reported with phase 2 and the model
        // is still returned unchanged.
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to ctx.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            ctx.clear()
        }
        response
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still cancels instead of ending as an error
        // model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 从 OkHttp response/request 或 RequestTrace 获取请求上下文
        val httpException = e as? HttpException
        var url: String? = null
        var method: String? = null
        var body: String? = null
        // Only an HttpException carries the real OkHttp request, so its URL, method and body are
        // preferred.
        httpException?.response()?.raw()?.request?.let { req ->
            url = req.url.toString()
            method = req.method
            try {
                body = req.body?.let { reqBody ->
                    val buffer = Buffer()
                    reqBody.writeTo(buffer)
                    // A body is capped at 8192 characters, e.g. a 10000-character body becomes its
                    // first 8192 characters plus "...(truncated)".
                    buffer.readString(Charsets.UTF_8).let { str ->
                        if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                    }
                }
            } catch (_: Exception) {
                // A body that can't be serialized leaves body null rather than failing the
                // handler.
                body = null
            }
        }
        // Non-HTTP errors, or an HttpException with no raw request, fall back to the RequestTrace
        // context.
        if (url == null) {
            val ctx = RequestTrace.CurrentRequest
            url = ctx.url()
            method = ctx.method()
            body = ctx.body()
        }

        // 401：通过比较请求中实际使用的 Token 与当前缓存中的 Token 来判断请求发出时 Token 是否有效
        if (httpException != null && httpException.code() == 401) {
            // A missing Authorization header gives null, which never equals the current token, so
            // it counts as stale.
            val requestToken = httpException.response()?.raw()?.request?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // For example, a request sent with token A after the user moved to token B is only
            // reported, and the session is left alone.
            if (requestToken != currentToken || currentToken.isEmpty()) {
                // 上报时只保留 Token 前缀
                val maskedRequestToken = requestToken?.let { if (it.length > 8) it.take(4) + "****" else "****" }
                val maskedCurrentToken = if (currentToken.length > 8) currentToken.take(4) + "****" else "****"
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskedRequestToken,
                        "currentToken" to maskedCurrentToken,
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // 从 response 中提取响应头和 body
        val xTid = httpException?.response()?.headers()?.get("x-tid")
        val httpMsg = httpException?.response()?.errorBody()?.let { body ->
            try {
                body.source().use { source ->
                    val buffer = Buffer()
                    val contentLength = body.contentLength()
                    // At most 8192 bytes are read; an unknown length (-1) uses the full 8192 cap,
                    // while a smaller known length caps the read at that length.
                    val maxBytes = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, maxBytes)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // Every throwable other than a cancellation ends as a BaseModel, so callers get a model
        // instead of an exception.
        val apiEx = ApiException.from(e)
        // The 401 branch above still falls through to here, so the caller gets a model for it too.
        val baseModel = apiEx.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (httpException != null) httpException.code() else "",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Clearing here keeps a stale context from being attached to a later report.
        RequestTrace.CurrentRequest.clear()
        baseModel
    }
}
