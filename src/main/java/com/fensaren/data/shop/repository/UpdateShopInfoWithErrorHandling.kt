/*
 * Sends the shop-info update through `shopApi` and always hands back a `BaseModel<ShopModel>`, so
 * callers get a model instead of an exception. The one exception it lets through is coroutine
 * cancellation. The request URL, method and body are taken from `RequestTrace` on success; on
 * failure they come first from the `HttpException`'s raw request, with `RequestTrace` as the
 * fallback. A thrown failure is reported as `apiError` phase 1, and a response with a non-zero
 * code as phase 2. `RequestTrace.current.clear()` runs after either report, but not after a
 * successful code-0 response.
 */
package com.fensaren.data.shop.repository

import app.log.ErrorReporter
import app.log.RequestTrace
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Returns the API's model, or the model built from the exception when the call throws, except on
 * cancellation. Both kinds of failure are logged with the request URL, method and body.
 */
internal suspend fun ShopRepository.updateShopInfoWithErrorHandling(
    params: Map<String, Any>
): BaseModel<ShopModel> {
    /**
     * 响应错误逻辑：
     * 1、if (model.code != 0)：请求接口正常响应，但响应结果是一个业务错误，model.code是错误码，model.msg是展示错误信息的字段
     * 2、catch：程序发生异常，或者调用接口异常
     */
    var errorRequestUrl: String? = null
    var errorRequestMethod: String? = null
    var errorRequestBody: String? = null
    val model = try {
        val result = shopApi.updateShopInfo(params)
        // These values are read right after the call returns, but they are only used if the
        // returned code turns out non-zero.
        errorRequestUrl = RequestTrace.current.url()
        errorRequestMethod = RequestTrace.current.method()
        errorRequestBody = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        // Rethrowing keeps cancellation propagating through the coroutine instead of turning it
        // into an error model that would be reported and returned.
        if (e is CancellationException) throw e
        // 1. 打印异常
        e.printStackTrace()

        // 2. 获取异常的请求信息
        if (e is HttpException) {
            // This is the OkHttp request that produced the error response; it is null-safe all the
            // way down when `response()` is absent.
            errorRequestUrl = e.response()?.raw()?.request?.url?.toString()
            errorRequestMethod = e.response()?.raw()?.request?.method
            e.response()?.raw()?.request?.let { request ->
                val requestBodyObj = request.body
                try {
                    requestBodyObj?.let { body ->
                        val buffer = okio.Buffer()
                        // `writeTo` serializes the request body into the buffer. If that throws,
                        // the catch below swallows it and leaves `errorRequestBody` null.
                        body.writeTo(buffer)
                        // Long bodies are cut so log entries stay bounded. For example, a
                        // 10000-character body logs as its first 8192 characters followed by
                        // "...(truncated)".
                        errorRequestBody = buffer.readString(Charsets.UTF_8).let { bodyStr ->
                            if (bodyStr.length > 8192) {
                                bodyStr.substring(0, 8192) + "...(truncated)"
                            } else {
                                bodyStr
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 忽略读取异常
                }
            }
        }
        // Non-HTTP failures, and HTTP failures without a raw request, take the URL, method and
        // body recorded by `RequestTrace` instead.
        if (errorRequestUrl == null) {
            errorRequestUrl = RequestTrace.current.url()
            errorRequestMethod = RequestTrace.current.method()
            errorRequestBody = RequestTrace.current.body()
        }

        // 3. 获取异常code和msg等
        var xid: String? = null
        var bodyString: String? = null
        val errorLog = ErrorReporter
        if (e is HttpException) {
            if (e.code() == 401) {
                // 检查请求的token是否是当前最新token，是则处理401，否则忽略并记录日志
                val requestToken =
                    e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // The session handler runs only when the token this request sent equals the
                // current cached token and that token is non-empty. A 401 from a request sent with
                // an older token, or with none, is only reported.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // `maskToken` keeps the first and last four characters of a token longer than
                    // 8, so a 20-character token logs as 4 characters, "****", and 4 characters. A
                    // token of 8 or fewer characters logs as "****", and null stays null.
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (errorRequestUrl ?: ""),
                            "requestMethod" to (errorRequestMethod ?: ""),
                            "requestBody" to (errorRequestBody ?: ""),
                            "stackTrack" to errorLog.stackTrace()
                        )
                    )
                }
            }
            // The x-tid response header is used first. If it is absent, the log falls back to
            // RequestTrace.current.xid().
            xid = e.response()?.headers()?.get("x-tid")
            // At most 8192 bytes of the error body are read, and `use` closes the source
            // afterwards. Any read failure yields null for `httpMsg`.
            bodyString = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // A missing error body gives 0, so nothing is read and the string is empty. An
                    // unknown length (-1) reads up to 8192 bytes.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead =
                        if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The model returned to the caller on failure is whatever
        // `ApiException.from(e).toResponse()` builds from the throwable.
        val exception = ApiException.from(e)
        val errorResponse = exception.toResponse()
        val cause = e.cause
        val causeInfoString = cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) {
                    // For an `HttpException` this logs the HTTP status; for any other throwable it
                    // logs an empty string.
                    e.code()
                } else {
                    ""
                }),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to bodyString,
                "type" to exception.type.name,
                "cause" to causeInfoString,
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (errorRequestUrl ?: ""),
                "requestMethod" to (errorRequestMethod ?: ""),
                "requestBody" to (errorRequestBody ?: ""),
                "stackTrace" to errorLog.stackTrace()
            ),
            upload = true
        )
        // The shared trace is reset on this failure path right after reporting.
        RequestTrace.current.clear()
        return errorResponse
    }
    // Code 0 counts as success. Any other code is a business error: it is logged with its msg,
    // reason and data, then returned unchanged.
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (errorRequestUrl ?: ""),
                "requestMethod" to (errorRequestMethod ?: ""),
                "requestBody" to (errorRequestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // The trace is reset only when a business error was reported; a successful response leaves
        // it untouched.
        RequestTrace.current.clear()
    }
    return model
}

// 只保留token首尾少量字符，避免日志中出现完整token
private fun maskToken(token: String?): String? =
    token?.let { if (it.length > 8) it.take(4) + "****" + it.takeLast(4) else "****" }
