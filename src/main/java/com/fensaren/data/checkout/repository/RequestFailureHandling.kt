/*
 * Converts a thrown request failure into a failure BaseModel and uploads a phase 1 apiError with
 * its details. Request details come from the HttpException's raw request when it has a URL,
 * otherwise from RequestTrace. A 401 calls SessionManager.onUnauthorized only when the request's
 * bearer token equals the current non-empty session token, and the request trace is cleared before
 * returning.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

// 只保留 token 末尾几位，避免完整 token 进入日志
private fun maskToken(token: CharSequence?): String? =
    token?.toString()?.let { if (it.length <= 6) "***" else "***" + it.takeLast(6) }

/**
 * The returned model's code and msg come from ApiException.toResponse. The fetch functions return
 * it directly after rethrowing cancellation.
 */
internal fun <T> handleRequestFailure(throwable: Throwable): BaseModel<T> {
    throwable.printStackTrace()

    // 1. 优先从 HttpException 中提取完整请求信息
    var requestUrl: String? = null
    var requestHttpMethod: String? = null
    var requestBodyText: String? = null
    if (throwable is HttpException) {
        val httpRequest = throwable.response()?.raw()?.request
        requestUrl = httpRequest?.url?.toString()
        requestHttpMethod = httpRequest?.method
        // The body is written into a buffer so it can be logged as text. If writeTo throws, the
        // body is logged as missing instead of failing the handler.
        requestBodyText = httpRequest?.body?.let { body ->
            try {
                val buf = Buffer()
                body.writeTo(buf)
                val text = buf.readString(Charsets.UTF_8)
                // For example, a 10000-character body is logged as its first 8192 characters
                // followed by "...(truncated)".
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            } catch (e: Exception) {
                null
            }
        }
    }
   
    // 2. 回退到 RequestTrace 中记录的请求信息
    if (requestUrl == null) {
        requestUrl = RequestTrace.CurrentRequest.url()
        requestHttpMethod = RequestTrace.CurrentRequest.method()
        requestBodyText = RequestTrace.CurrentRequest.body()
    }
    // 特殊处理：401 时只有请求 token 与当前 token 一致且不为空才标记失效，否则忽略
    if (throwable is HttpException && throwable.code() == 401) {
        // A header without the Bearer prefix is compared as is. A missing header gives null, which
        // never equals the non-null current token, so that 401 is ignored.
        val requestToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        if (requestToken != currentToken || currentToken.isEmpty()) {
            // 旧 token 或空 token 的请求返回 401，不代表当前已失效
            val logger = ErrorReporter
            // This report omits upload = true, unlike the apiError report below.
            logger.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to maskToken(requestToken),
                    "currentToken" to maskToken(currentToken),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestHttpMethod ?: ""),
                    "requestBody" to (requestBodyText ?: ""),
                    "stackTrack" to logger.stackTrace()
                )
            )
        } else {
            SessionManager.onUnauthorized()
        }
    }

    // When present, this response header is reported as xid instead of the RequestTrace value.
    val xTid = if (throwable is HttpException) {
        throwable.response()?.headers()?.get("x-tid")
    } else null

    // 提取原始 HTTP 错误响应体（最多 8192 字节）
    val httpMsg = if (throwable is HttpException) {
        try {
            throwable.response()?.errorBody()?.let { body ->
                body.source().use {
                    val buf = Buffer()
                    // A known length caps the read: 500 reads up to 500 bytes and 20000 reads up
                    // to 8192. An unknown length (-1) asks for 8192.
                    val desiredSize = body.contentLength().let { if (it >= 0L) minOf(8192L, it) else 8192L }
                    it.read(buf, desiredSize)
                    buf.readUtf8()
                }
            }
        } catch (e: Exception) {
            null
        }
    } else null

    val apiException = ApiException.from(throwable)
    val response: BaseModel<T> = apiException.toResponse()

    // Reported for every failure, including an ignored 401, before the trace is cleared.
    val logger = ErrorReporter
    // 上报 API 失败，包含完整请求信息
    logger.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to throwable::class.java.simpleName,
            "e.code" to if (throwable is HttpException) throwable.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestHttpMethod ?: ""),
            "requestBody" to (requestBodyText ?: ""),
            "stackTrace" to logger.stackTrace()
        ),
        upload = true
    )
    // 清理请求上下文
    RequestTrace.CurrentRequest.clear()

    return response
}
