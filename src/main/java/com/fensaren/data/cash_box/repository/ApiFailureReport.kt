/*
 * Turns a thrown API failure into a BaseModel error response and reports it with as much request
 * context as can be recovered. URL, method and body come from the raw OkHttp request inside a
 * Retrofit HttpException, or otherwise from RequestTrace.current. An HTTP 401 calls
 * SessionManager.onUnauthorized only when the request's bearer token equals a non-empty current
 * SessionCache token; any other 401 is only logged. After the upload report, the current trace is
 * cleared.
 */
package com.fensaren.data.cash_box.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okhttp3.ResponseBody
import okio.Buffer
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException

/**
 * API 调用抛异常时的上报处理，供 getClerkListHandled / openCashBoxHandled / operationCashBoxHandled 复用。
 */
internal fun <T> reportApiFailure(e: Throwable): BaseModel<T> {
    e.printStackTrace()
    // Only an HttpException carries a response, so for any other throwable every request field
    // starts as null.
    val httpException = e as? HttpException
    val responseHttp = httpException?.response()
    val requestHttp = responseHttp?.raw()?.request
    var requestUrl = requestHttp?.url?.toString()
    var requestMethod = requestHttp?.method
    var requestBody: String? = null
    // The request body is written back into a buffer and capped at 8192 characters. A body that
    // fails to write is skipped silently and leaves requestBody null.
    try {
        requestHttp?.body?.let { bodyReq ->
            val buffer = Buffer()
            bodyReq.writeTo(buffer)
            val bodyStr = buffer.readString(Charsets.UTF_8)
            val maxLen = 8192
            requestBody = if (bodyStr.length > maxLen) bodyStr.substring(0, maxLen) + "...(truncated)" else bodyStr
        }
    } catch (_: Exception) { }
    // The trace is used only when the raw request gave no URL, which covers every non-HTTP
    // failure.
    if (requestUrl == null) {
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }
    // Non-HTTP failures yield (null, null), so the reported xid later falls back to the trace's
    // xid.
    val (xTid, httpErrMsg) = httpException?.let {
        if (it.code() == 401) {
            // 仅当请求携带的 token 与当前 token 一致且非空时才判定登录失效，否则只记录日志
            val requestToken = requestHttp?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // For example, "Bearer abc1" is stripped to "abc1"; if SessionCache holds "abc2", the
            // request counts as stale and is only logged. A missing header gives null, which is
            // stale unless the current token is also null, and isTokenEmpty covers that case.
            val isStaleRequest = requestToken != currentToken
            val isTokenEmpty = currentToken.isNullOrEmpty()
            if (isStaleRequest || isTokenEmpty) {
                // Tokens are masked as "***" plus their last four characters, so "abcdef123" is
                // logged as "***f123".
                ErrorReporter.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.let { token -> if (token.isEmpty()) token else "***" + token.takeLast(4) },
                    "currentToken" to currentToken?.let { token -> if (token.isEmpty()) token else "***" + token.takeLast(4) },
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                ))
            } else {
                SessionManager.onUnauthorized()
            }
        }
        val tid = responseHttp?.headers()?.get("x-tid")
        val errMsg = try {
            responseHttp?.errorBody()?.let { body: ResponseBody ->
                body.source().use { source ->
                    val buffer = Buffer()
                    val contentLength = body.contentLength()
                    // At most 8192 bytes are read. A 300-byte body reads up to 300, and an unknown
                    // length (-1) still reads up to 8192.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            }
        } catch (ex: Exception) {
            null
        }
        Pair<String?, String?>(tid, errMsg)
    } ?: Pair<String?, String?>(null, null)
    // The returned model's code and msg come from ApiException's mapping of e, not from the HTTP
    // response.
    val apiException = ApiException.from(e)
    val model = apiException.toResponse()
    ErrorReporter.report("apiError", mapOf(
        "phase" to 1,
        "exception" to e.javaClass.simpleName,
        "e.code" to (httpException?.code() ?: ""),
        "code" to model.code,
        "msg" to model.msg,
        "httpMsg" to httpErrMsg,
        "type" to apiException.type.name,
        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xTid ?: RequestTrace.current.xid()),
        "requestUrl" to (requestUrl ?: ""),
        "requestMethod" to (requestMethod ?: ""),
        "requestBody" to (requestBody ?: ""),
        "stackTrace" to ErrorReporter.stackTrace()
    ), upload = true)
    RequestTrace.current.clear()
    return model
}
