/*
 * Turns any failed API call into a BaseModel response and reports it. handleApiFailure first
 * collects the request URL, method and body from the HttpException's raw request. If that yields
 * no URL, it uses RequestTrace.CurrentRequest instead. For a 401 it compares the sent bearer token
 * with SessionCache.userToken to decide between invalidating the session and only reporting. It
 * then maps the error through ApiException.from, uploads an apiError summary and clears
 * CurrentRequest. That clear must stay last, because every earlier step may read CurrentRequest.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

internal fun handleApiFailure(e: Throwable): BaseModel<Any> {
    e.printStackTrace()
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    if (e is HttpException) {
        // Any missing link in this chain leaves url, method and body null, which later sends them
        // to the RequestTrace fallback.
        val request = e.response()?.raw()?.request
        requestUrl = request?.url?.toString()
        requestMethod = request?.method
        // The body is serialized into a buffer and capped at 8192 chars, so a 10000-char body
        // becomes its first 8192 chars plus "...(truncated)". A failing writeTo only nulls the
        // body and keeps url and method.
        requestBody = try {
            request?.body?.let { body ->
                val buf = Buffer()
                body.writeTo(buf)
                val text = buf.readString(Charsets.UTF_8)
                // 限制 body 大小
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            }
        } catch (ex: Exception) {
            null
        }
    }
    // 如果 HTTP 请求信息未提取到，尝试从 RequestTrace 获取
    if (requestUrl == null) {
        // This branch is reached by non-HTTP failures such as I/O errors, and by HTTP ones whose
        // raw request was unavailable.
        val reqInfo = RequestTrace.CurrentRequest
        requestUrl = reqInfo.url()
        requestMethod = reqInfo.method()
        requestBody = reqInfo.body()
    }

    // 特殊处理未认证错误：请求token与当前token一致时使其失效，否则记录
    if (e is HttpException && e.code() == 401) {
        // 收到的请求token
        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        // 当前的token
        val currentToken = SessionCache.userToken
        // Only a 401 for the token still in use invalidates the session. A late 401 from a request
        // sent with an older token, or a case where both tokens are null or empty, is just
        // reported.
        if (requestToken == currentToken && !currentToken.isNullOrEmpty()) {
            // 使 Token 失效
            SessionManager.onUnauthorized()
        } else {
            // 其他情况都打印
            ErrorReporter.report("Exception", mapOf(
                "msg" to "收到旧请求或空请求的401，已忽略",
                "requestToken" to maskToken(requestToken),
                "currentToken" to maskToken(currentToken),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrack" to ErrorReporter.stackTrace(),
            ))
        }
    }
    var xid: String? = null
    var httpMsg: String? = null
    // 1. HttpException / 响应体（errorBody）里的 HTTP 消息
    if (e is HttpException) {
        // When the header is absent, the report falls back to CurrentRequest.xid(), read before
        // the clear.
        xid = e.response()?.headers()?.get("x-tid")
        httpMsg = readErrorBody(e)
    }
    // 2. 统一转换 ApiException
    val apiEx = ApiException.from(e)
    // 3. 打印统一的错误摘要
    val resp = apiEx.toResponse()
    var errorName = e.javaClass.simpleName // Exception 名字
    // The value is typed Any because it holds either the Int status or "" for non-HTTP errors.
    val httpCode: Any = if (e is HttpException) e.code() else ""
    val cause = e.cause?.javaClass?.simpleName ?: "null" // cause名
    ErrorReporter.report("apiError", mapOf(
        "phase" to 1, // 1:异常  2:有code
        "exception" to errorName,
        "e.code" to httpCode, // HttpException
        "code" to resp.code, // ApiException
        "msg" to resp.msg, // ApiException
        "httpMsg" to httpMsg,
        "type" to apiEx.type.name,
        "cause" to cause,
        "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
        "requestUrl" to (requestUrl ?: ""),
        "requestMethod" to (requestMethod ?: ""),
        "requestBody" to (requestBody ?: ""),
        "stackTrace" to ErrorReporter.stackTrace(),
    ), upload = true)
    RequestTrace.CurrentRequest.clear()
    return resp
}

// 日志中只保留 token 的首尾几位
private fun maskToken(token: CharSequence?): String? {
    if (token == null) return null
    // Tokens of 8 chars or fewer are fully starred, so "abcdefghij" becomes "abcd***ghij".
    return if (token.length <= 8) "*".repeat(token.length) else "${token.take(4)}***${token.takeLast(4)}"
}

private fun readErrorBody(e: HttpException): String? {
    val errorBody = e.response()?.errorBody() ?: return null
    return try {
        errorBody.source().use { source ->
            val buffer = Buffer()
            // 保护大响应，默认读取最多 8KB
            val maxBytes = 8 * 1024L
            val len = errorBody.contentLength()
            // contentLength is -1 when unknown, and then 8192 bytes are requested. For example, a
            // length of 300 reads 300, while 20000 reads 8192.
            val toRead = if (len >= 0L) minOf(maxBytes, len) else maxBytes
            source.read(buffer, toRead)
            buffer.readUtf8()
        }
    } catch (ex: Exception) {
        // Any read failure gives null, so the report's httpMsg stays empty rather than throwing.
        null
    }
}
