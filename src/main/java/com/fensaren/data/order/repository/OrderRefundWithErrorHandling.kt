/*
 * Calls the order refund endpoint and always hands back a BaseModel, turning any thrown error into
 * the model built by ApiException instead of rethrowing. On failure it collects the request URL,
 * method and body, either from the HttpException's raw request or from RequestTrace. It treats a
 * 401 as a logout only when that 401 answers the current token, reads a capped error body and logs
 * all of it as phase 1. A returned model with a non-zero code is logged as phase 2, and
 * RequestTrace is cleared after either log.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Keeps only the token's tail so logs never hold a usable credential.
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 8) "***" + it.takeLast(4) else "*".repeat(it.length) }

internal suspend fun OrderRepository.orderRefundWithErrorHandling(params: Map<String, Any?>): BaseModel<Any> {
    val reqInfo = RequestTrace
    val log = ErrorReporter
    var url: String? = null
    var method: String? = null
    var requestBody: String? = null
    val m = try {
        val result = orderApi.orderRefund(params)
        // On success the request details come from RequestTrace, read right after the call so the
        // phase 2 log can show them.
        url = reqInfo.url()
        method = reqInfo.method()
        requestBody = reqInfo.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpEx = e as? HttpException

        // 预提取请求信息
        requestBody = null
        // Only an HttpException carries the raw OkHttp request, whose body is written into a
        // Buffer to recover its text.
        httpEx?.let {
            val request = it.response()?.raw()?.request
            url = request?.url?.toString()
            method = request?.method
            requestBody = request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    // A 10000-character body is logged as its first 8192 characters plus
                    // "...(truncated)"; a body that fails to write is logged as null.
                    buffer.readString(Charsets.UTF_8).let { bodyStr ->
                        if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                    }
                } catch (ignore: Exception) {
                    null
                }
            }
        }
        // With no HttpException, or no URL on its request, all three values are replaced by the
        // ones in RequestTrace.
        if (url == null) {
            url = reqInfo.url()
            method = reqInfo.method()
            requestBody = reqInfo.body()
        }
        // 401 处理
        run {
            // The session is cleared only when the rejected token, minus "Bearer ", equals the
            // non-empty cached token; a 401 for an older token, or for a request without an
            // Authorization header, is just logged with both tokens masked.
            httpEx?.takeIf { it.code() == 401 }?.let {
                val rawReq = it.response()?.raw()?.request
                val token = rawReq?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (token == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    log.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(token),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (url ?: ""),
                            "requestMethod" to (method ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to log.stackTrace(),
                        ),
                    )
                }
            }
        }
        // 提取 HTTP 错误响应信息
        var httpXid: String? = null
        var httpMsg: String? = null
        httpEx?.let {
            httpXid = it.response()?.headers()?.get("x-tid")
            httpMsg = try {
                val body = it.response()?.errorBody()
                if (body == null) null else {
                    body.source().use { source ->
                        val buffer = Buffer()
                        val contentLength = body.contentLength()
                        // Reads at most 8192 bytes: a contentLength of 300 asks for 300, 20000 is
                        // capped to 8192, and an unknown length of -1 asks for 8192.
                        val byteCount = if (contentLength >= 0) contentLength.coerceAtMost(8192L) else 8192L
                        source.read(buffer, byteCount)
                        buffer.readUtf8()
                    }
                }
            } catch (ignore: Exception) {
                null
            }
        }
        // The returned error model takes its code and msg from ApiException's classification of
        // the throwable.
        val apiEx = ApiException.from(e)
        val errorModel = apiEx.toResponse()
        val causeCls = e.cause?.javaClass?.simpleName ?: "null"
        log.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpEx?.code() ?: ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to causeCls,
                "xid" to (httpXid ?: reqInfo.xid()),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to log.stackTrace(),
            ), upload = true
        )
        reqInfo.clear()
        return errorModel
    }
    // A code other than 0 means the call completed but reported failure; the model is logged with
    // its reason and data and still returned unchanged.
    if (m.code != 0) {
        log.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to m.code,
                "msg" to m.msg,
                "reason" to m.reason,
                "data" to m.data,
                "xid" to reqInfo.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to log.stackTrace(),
            ), upload = true
        )
        reqInfo.clear()
    }
    return m
}
