/*
 * Turns a thrown request error into a failed BaseModel and reports it. handleFailure takes the
 * request URL, method and body from a Retrofit HttpException's raw request, or otherwise from the
 * traced values, and falls back to RequestTrace if the URL is still missing. It then applies a
 * token check to 401s and sends a phase 1 apiError report with the HTTP error body and x-tid.
 * Finally it clears the trace and returns the response adapted by ApiException. The helpers mask
 * tokens and read request or error bodies up to an 8192 limit.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace

internal fun <T> handleFailure(e: Throwable, tracedUrl: String? = null, tracedMethod: String? = null): BaseModel<T> {
    e.printStackTrace()

    // HttpException 时，用异常自身的 response.raw().request 取请求信息
    var reqUrl: String? = tracedUrl
    var reqMethod: String? = tracedMethod
    var reqBody: String? = null
    if (e is retrofit2.HttpException) {
        val raw = e.response()?.raw()?.request
        // For an HttpException these values replace the traced ones even when they are null. A
        // null URL then triggers the fallback below, which overwrites all three, body included.
        reqUrl = raw?.url?.toString()
        reqMethod = raw?.method
        reqBody = raw?.body?.let { body -> readRequestBody(body) }
    }
    // 兜底：用 RequestTrace 的当前请求
    if (reqUrl == null) {
        val ctx = RequestTrace.CurrentRequest
        reqUrl = ctx.url()
        reqMethod = ctx.method()
        reqBody = ctx.body()
    }
    // 401：请求时的token与当前缓存token一致且非空时才标记认证失效，否则忽略
    if (e is retrofit2.HttpException && e.code() == 401) {
        val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = com.fensaren.project_common.cache.SessionCache.userToken
        // Only a 401 sent with the same non-empty token as the current cache marks the session
        // unauthorized. A request sent with an older token or no token is only reported, with both
        // tokens masked.
        if (reqToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to maskToken(reqToken),
                    "currentToken" to maskToken(currentToken),
                    "requestUrl" to (reqUrl ?: ""),
                    "requestMethod" to (reqMethod ?: ""),
                    "requestBody" to (reqBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }

    // 响应头中的 x-tid
    val finalXTid = (e as? retrofit2.HttpException)?.response()?.headers()?.get("x-tid")
    // 提取 HTTP 错误体（后端实际返回内容）
    val httpMsg = (e as? retrofit2.HttpException)?.let { errorMessage(it) }

    // Every failure, a 401 included, still reaches this report and the adapted response.
    val apiException = ApiException.from(e)
    val adapted = apiException.toResponse()
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
            "code" to adapted.code,
            "msg" to adapted.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (finalXTid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (reqUrl ?: ""),
            "requestMethod" to (reqMethod ?: ""),
            "requestBody" to (reqBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )

    RequestTrace.CurrentRequest.clear()
    return adapted
}

/** 只保留 token 末尾 4 位，避免完整 token 写入日志 */
private fun maskToken(token: CharSequence?): String? = when {
    token == null -> null
    // For example, "abc" becomes "***" and "abcdef12" becomes "****ef12", so a token of four or
    // fewer characters reveals nothing.
    token.length <= 4 -> "*".repeat(token.length)
    else -> "****" + token.takeLast(4)
}

/** 读取 RequestBody 原始内容（超过8192字符时截断） */
private fun readRequestBody(body: okhttp3.RequestBody): String? {
    return try {
        val buffer = okio.Buffer()
        body.writeTo(buffer)
        val str = buffer.readString(Charsets.UTF_8)
        // The cut counts characters of the decoded UTF-8 string, not bytes. If writing or decoding
        // the body throws, the result is null.
        if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
    } catch (e: Exception) {
        null
    }
}

/** 提取 HTTP 错误体（后端实际返回内容），限长8KB */
private fun errorMessage(e: retrofit2.HttpException): String? {
    return try {
        val body = e.response()?.errorBody() ?: return null
        val source = body.source()
        // okio.Source 需要 use 确保流被关闭
        source.use { src ->
            val buffer = okio.Buffer()
            // 最多读取 8KB
            val contentLength = body.contentLength()
            // A negative contentLength means the length is unknown, so the full 8192-byte cap
            // applies. A 300-byte body gets a single read call of at most 300 bytes.
            val readLimit = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
            src.read(buffer, readLimit)
            buffer.readUtf8()
        }
    } catch (e: Exception) {
        null
    }
}
