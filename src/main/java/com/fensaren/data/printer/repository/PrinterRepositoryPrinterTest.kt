/*
 * Wraps the printer-test API call on PrinterRepository so the caller always receives a BaseModel,
 * and sends every error through ErrorReporter. On success, the request URL, method and body are
 * read from RequestTrace.CurrentRequest, and a non-zero code is reported as phase 2. A thrown
 * failure goes to failure, which rebuilds the request details, checks a 401 against SessionCache,
 * reads a bounded error body and reports phase 1. These helpers are private to this file, so the
 * same names in other files do not clash.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.Request
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any throwable from the call or from reading the trace, except a cancellation, is turned into a
 * response by failure, so callers get a BaseModel rather than an exception.
 */
suspend fun PrinterRepository.callPrinterTest(body: Map<String, Any>): BaseModel<Any> {
    // These are declared outside the try so that values read before an exception can still reach
    // failure. They stay null when the API call itself threw.
    var requestUrl: String? = null
    var requestMethod: String? = null
    val result: BaseModel<Any>
    val trace: RequestTrace.CurrentRequest
    val requestBody: String?
    try {
        result = printerApi.printerTest(body)
        trace = RequestTrace.CurrentRequest
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (throwable: Throwable) {
        // Cancellation is rethrown so that coroutine cancellation keeps propagating instead of
        // becoming a failed response.
        if (throwable is CancellationException) throw throwable
        return failure(throwable, requestUrl, requestMethod)
    }
    // Code 0 counts as success. Any other code is a server answer that still counts as an error,
    // so it is reported as phase 2, unlike thrown failures, which are phase 1.
    if (result.code != 0) {
        ErrorReporter.report(
            tag = "apiError",
            params = mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
    }
    return result
}

private fun PrinterRepository.failure(
    throwable: Throwable,
    initialUrl: String?,
    initialMethod: String?
): BaseModel<Any> {
    throwable.printStackTrace()
    var requestUrl: String? = initialUrl
    var requestMethod: String? = initialMethod
    var requestBody: String? = null

    // For an HTTP error, the raw OkHttp request replaces the passed-in URL, method and body. It
    // does so even with null when no raw request is present, and the trace fallback below then
    // applies.
    if (throwable is HttpException) {
        val request = throwable.response()?.raw()?.request
        requestUrl = request?.url?.toString()
        requestMethod = request?.method
        requestBody = request?.let { readRequestBody(it) }
    }
    if (requestUrl == null) {
        // 未取到请求地址时从当前请求记录获取
        val trace = RequestTrace.CurrentRequest
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }

    var responseBody: String? = null
    var xid: String? = null
    if (throwable is HttpException) {
        // 401 判断：通过请求 Token 与当前 Token 比较，区分收到的是旧请求还是当前请求的 401
        // 如果没有 Authorization 头（空请求的 401），直接忽略，不调用 markInvalid()
        if (throwable.code() == 401) {
            val requestToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // The session is invalidated only when the Authorization header, with its "Bearer "
            // prefix stripped, equals the current non-empty token. A missing header gives null,
            // which never matches, and a token from another session differs, so both cases are
            // only reported.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // 旧请求或空请求的 401，只上报，不做失效处理
                ErrorReporter.report(
                    tag = "Exception",
                    params = mapOf(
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

        // The x-tid response header is preferred as the trace id. When it is absent, the phase 1
        // report uses the trace's xid instead.
        xid = throwable.response()?.headers()?.get("x-tid")

        val errorBody = readErrorBody(throwable)
        responseBody = errorBody
    }

    val exception = throwable.let { ApiException.from(it) }
    val result = exception.toResponse()
    ErrorReporter.report(
        tag = "apiError",
        params = mapOf(
            "phase" to 1,
            "exception" to throwable.javaClass.simpleName,
            "e.code" to if (throwable is HttpException) throwable.code() else "",
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to responseBody,
            "type" to exception.type.name,
            "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    RequestTrace.current.clear()

    return result
}

// 只保留 Token 首尾几位，避免完整 Token 进入日志
private fun maskToken(token: CharSequence?): String? {
    // Tokens longer than 8 characters keep four characters at each end, so "abcdefghij" becomes
    // "abcd...ghij". A token of 8 or fewer characters becomes all stars, so length 8 gives
    // "********", and null stays null.
    return token?.let { if (it.length > 8) "${it.take(4)}...${it.takeLast(4)}" else "*".repeat(it.length) }
}

private fun readRequestBody(request: Request?): String? {
    return request?.let {
        try {
            // 尝试以 UTF-8 读取请求体，过大的 body 截断
            val body = it.body
            body?.let {
                val buffer = okio.Buffer()
                it.writeTo(buffer)
                val content = buffer.readString(Charsets.UTF_8)
                // The cut counts characters after UTF-8 decoding: a 10,000-character body becomes
                // its first 8192 characters plus "...(truncated)". Any exception gives null.
                if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
            }
        } catch (e: Exception) {
            null
        }
    }
}

private fun readErrorBody(throwable: HttpException): String? {
    return try {
        val responseBody = throwable.response()?.errorBody()
        val source = responseBody?.source()
        source?.use { src ->
            // 读取错误响应体，限制读取上限
            val buffer = okio.Buffer()
            val contentLength = responseBody?.contentLength() ?: 0L
            // An unknown length of -1 falls back to 8192. Otherwise the smaller value wins, so a
            // length of 100 reads 100 bytes, 20,000 reads 8192, and 0 reads nothing and yields an
            // empty string.
            val limit = minOf(8192L, contentLength.takeIf { it >= 0 } ?: 8192L)
            src.read(buffer, limit)
            buffer.readUtf8()
        }
    } catch (e: Exception) {
        null
    }
}
